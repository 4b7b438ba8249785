package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * Stand-in for Minecraft's AttributeSupplier: the attributes a type of mob has, with their base values.
 */
public class AttributeSupplier {

    private final Map<Holder<Attribute>, Double> bases;

    private AttributeSupplier(Map<Holder<Attribute>, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<Holder<Attribute>, Double> bases() {
        return bases;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return bases.containsKey(attribute);
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(bases);
        }
    }
}
