// Stand-in for Minecraft's living entity: health, attributes and the last-hurt records stamped on a hit.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Attribute, Double> attributes = new HashMap<>();
    private float health;
    private boolean baby;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;

    public LivingEntity(Level level, float width, float height) {
        super(level, width, height);
        health = getMaxHealth();
    }

    public double getAttributeValue(Attribute attribute) {
        // An attribute that was never set gives its default here, whereas Minecraft's attribute
        // map throws for an attribute the entity was never given.
        return attributes.getOrDefault(attribute, attribute.defaultValue());
    }

    public void setAttributeBaseValue(Attribute attribute, double value) {
        attributes.put(attribute, value);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /** Takes the damage and, as vanilla does, stamps both last-hurt records with each side's tick count. */
    public void hurt(LivingEntity attacker, float amount) {
        // No armor, absorption or invulnerability ticks reduce the amount here, unlike Minecraft's
        // hurt.
        setHealth(health - amount);
        if (attacker != null) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.tickCount;
        }
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }
}
