/*
 * Reports the current loader target as a fixed string, always "fabric".
 */
package architectury_inject_arcanelibrary_common_0b971a78796f4ceabfc3d0b556b6587a_0ca8be0a4c633f683b0a04c26a5a94e248bf299ace9edc8ce678e209893b3527arcane020beta1devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
