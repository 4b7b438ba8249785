package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's AbstractContainerScreen: a menu's screen, centred, with its slots: a
 * click on a slot goes to the game mode as a slot click (shift: a quick move), labels and the
 * hovered slot's item tooltip are drawn, and closing it closes the player's menu.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuScreens.MenuAccess<T> {

    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected @Nullable Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        this(menu, inventory, title, 176, 166);
    }

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = inventory.getDisplayName();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        hoveredSlot = slotAt(mouseX, mouseY);
        extractLabels(g, mouseX - leftPos, mouseY - topPos);
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            g.setComponentTooltipForNextFrame(font, hoveredSlot.getItem().getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player,
                    TooltipFlag.NORMAL), mouseX, mouseY);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    private @Nullable Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        }
        return null;
    }

    protected boolean isHovering(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - leftPos, my = mouseY - topPos;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    @Override
    public final void tick() {
        super.tick();
        if (!menu.stillValid(minecraft.player)) onClose();
        else containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = slotAt(event.x(), event.y());
        if (slot != null) {
            // Only pickup and quick move are sent here; Minecraft's screen also handles
            // double-click collecting, dragging across slots, the middle-click clone and clicks
            // outside the window that throw the carried stack.
            ClickType type = minecraft.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, event.button(), type, minecraft.player);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        // Here only the inventory key closes; Minecraft's screen also checks the hotbar number
        // keys and the drop key on the hovered slot.
        if (event.key() == minecraft.options.keyInventory) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void removed() {
        if (minecraft.player != null && minecraft.player.containerMenu == menu) minecraft.player.closeContainer();
    }
}
