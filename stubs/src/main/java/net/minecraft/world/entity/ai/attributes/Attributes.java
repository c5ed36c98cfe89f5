// Stand-in for Minecraft's attribute registry.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute ARMOR = new Attribute("armor", 0.0);
    /**
     * Minecraft's own default here is 2.0.
     */
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 1.0);
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20.0);

    private Attributes() {
    }
}
