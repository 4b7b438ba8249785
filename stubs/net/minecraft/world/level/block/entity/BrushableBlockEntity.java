package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Stand-in for Minecraft's BrushableBlockEntity: ten brush strokes dust the block (dusted 0..3);
 * the last one drops the loot item beside the brushed face and turns the block into its
 * replacement. Left alone, the dust settles back a little at a time.
 */
public class BrushableBlockEntity extends BlockEntity {

    private static final int STROKES = 10;
    private static final int SETTLE_TICKS = 40;

    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;
    private ItemStack item = ItemStack.EMPTY;
    private int brushCount;
    private long lastBrush;
    private Direction hitDirection = Direction.UP;

    public BrushableBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BRUSHABLE_BLOCK, pos, state);
    }

    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
    }

    public ItemStack getItem() {
        return item;
    }

    /** One stroke; true when the block is done. */
    public boolean brush(long gameTime, ServerLevel level, LivingEntity user, Direction face, ItemStack brush) {
        // Every call counts as a stroke and takes the latest face, while Minecraft ignores strokes
        // within ten ticks of the last one and keeps the first face.
        hitDirection = face;
        lastBrush = gameTime;
        unpackLootTable(level);
        level.scheduleTick(worldPosition, getBlockState().getBlock(), SETTLE_TICKS);
        brushCount++;
        if (brushCount >= STROKES) {
            setDusted(level, 3);
            dropContent(level);
            BlockState now = level.getBlockState(worldPosition);
            Block turnsInto = now.getBlock() instanceof BrushableBlock b ? b.getTurnsInto() : now.getBlock();
            if (now.getBlock() instanceof BrushableBlock b) {
                level.playSound(null, worldPosition, b.getBrushCompletedSound(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            level.setBlock(worldPosition, turnsInto.defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
        // Dusted comes from count*3/10, so strokes 1 to 3 leave it at 0 and it reaches 3 only on
        // completion, while Minecraft shows 1 from the first stroke.
        setDusted(level, brushCount * 3 / STROKES);
        return false;
    }

    /** Called from the block's scheduled tick: dust settles when no one has brushed for a while. */
    public void checkReset(ServerLevel level) {
        if (brushCount == 0 || level.getGameTime() < lastBrush + SETTLE_TICKS) {
            if (brushCount > 0) level.scheduleTick(worldPosition, getBlockState().getBlock(), SETTLE_TICKS);
            return;
        }
        brushCount = Math.max(0, brushCount - 2);
        setDusted(level, brushCount * 3 / STROKES);
        if (brushCount > 0) level.scheduleTick(worldPosition, getBlockState().getBlock(), 4);
    }

    private void setDusted(ServerLevel level, int dusted) {
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(BlockStateProperties.DUSTED) && state.getValue(BlockStateProperties.DUSTED) != dusted) {
            level.setBlock(worldPosition, state.setValue(BlockStateProperties.DUSTED, dusted), Block.UPDATE_CLIENTS);
        }
    }

    private void unpackLootTable(ServerLevel level) {
        if (lootTable == null) return;
        List<ItemStack> loot = level.getServer().reloadableRegistries().getLootTable(lootTable)
                .getRandomItems(level, lootTableSeed);
        item = loot.isEmpty() ? ItemStack.EMPTY : loot.get(0);
        lootTable = null;
    }

    private void dropContent(ServerLevel level) {
        ItemStack dropped = item;
        item = ItemStack.EMPTY;
        if (dropped.isEmpty()) return;
        BlockPos at = worldPosition.relative(hitDirection);
        ItemEntity entity = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.2, at.getZ() + 0.5, dropped);
        level.addFreshEntity(entity);
    }
}
