// Stand-in for Minecraft's entity: position, size, motion, look direction and a ray trace against solid boxes.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;

    public int tickCount;
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    private final float width;
    private final float height;
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vec3 deltaMovement = new Vec3(0, 0, 0);
    private Vec3 viewVector = new Vec3(0, 0, 1);
    private boolean removed;
    private boolean invisible;

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public void tick() {
        tickCount++;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public float getBbWidth() {
        return width;
    }

    public float getBbHeight() {
        return height;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public Vec3 getEyePosition(float partialTick) {
        return position.add(0, height * 0.85, 0);
    }

    public Vec3 getViewVector(float partialTick) {
        return viewVector;
    }

    public void lookAt(Vec3 target) {
        viewVector = target.subtract(getEyePosition(1.0F)).normalize();
    }

    public AABB getBoundingBox() {
        return new AABB(getX() - width / 2, getY(), getZ() - width / 2, getX() + width / 2, getY() + height, getZ() + width / 2);
    }

    /** The nearest solid box along the look direction within the distance, or a miss at the ray's end. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        // The fluids flag is ignored, while vanilla's pick can also stop at fluids when it is
        // true.
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        Vec3 nearest = null;
        for (AABB box : level.getSolidBoxes()) {
            Vec3 hit = box.clip(from, to).orElse(null);
            if (hit != null && (nearest == null || from.distanceToSqr(hit) < from.distanceToSqr(nearest))) {
                nearest = hit;
            }
        }
        return nearest == null ? new BlockHitResult(to, true) : new BlockHitResult(nearest, false);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only a flag is set here, while vanilla also removes the entity from its level.
        removed = true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
