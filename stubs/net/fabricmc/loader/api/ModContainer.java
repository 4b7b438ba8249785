package net.fabricmc.loader.api;

/**
 * Stand-in for Fabric Loader's ModContainer: a loaded mod and its metadata.
 */
public interface ModContainer {

    ModMetadata getMetadata();

    interface ModMetadata {
        String getName();
    }
}
