package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * Stand-in for Minecraft's AttributeMap: the attribute instances of one entity.
 */
public class AttributeMap {

    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.bases().forEach((attribute, base) -> {
            AttributeInstance instance = new AttributeInstance(attribute);
            instance.setBaseValue(base);
            instances.put(attribute, instance);
        });
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        // An attribute the map lacks ends in NullPointerException here, while the game throws
        // IllegalArgumentException, as getValue does.
        return instances.get(attribute).getBaseValue();
    }
}
