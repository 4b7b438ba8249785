package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Stand-in for Minecraft's BrushableBlock: a block that a brush dusts off, step by step, until it
 * gives up its loot and turns into another block.
 */
public class BrushableBlock extends Block implements EntityBlock {

    private final Block turnsInto;
    private final SoundEvent brushSound;
    private final SoundEvent brushCompletedSound;

    public BrushableBlock(Block turnsInto, SoundEvent brushSound, SoundEvent brushCompletedSound, Properties properties) {
        super(properties);
        this.turnsInto = turnsInto;
        this.brushSound = brushSound;
        this.brushCompletedSound = brushCompletedSound;
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.DUSTED, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.DUSTED);
    }

    public Block getTurnsInto() {
        return turnsInto;
    }

    public SoundEvent getBrushSound() {
        return brushSound;
    }

    public SoundEvent getBrushCompletedSound() {
        return brushCompletedSound;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrushableBlockEntity(pos, state);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // In this stub the tick only lets the dust settle, while in Minecraft it also turns the
        // block into a falling block when the space below is free, as suspicious sand does.
        if (level.getBlockEntity(pos) instanceof BrushableBlockEntity entity) {
            entity.checkReset(level);
        }
    }
}
