// Stand-in for Minecraft's entity ray trace.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the search box whose box the segment crosses within the squared distance. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult nearest = null;
        double best = maxDistanceSqr;
        for (Entity entity : shooter.level().entitiesForRendering()) {
            if (entity == shooter || !filter.test(entity) || !entity.getBoundingBox().intersects(searchBox)) {
                continue;
            }
            // Minecraft first inflates each box by the entity's pick radius; this stub clips the
            // bare box.
            Vec3 hit = entity.getBoundingBox().clip(from, to).orElse(null);
            if (hit != null && from.distanceToSqr(hit) <= best) {
                best = from.distanceToSqr(hit);
                nearest = new EntityHitResult(entity, hit);
            }
        }
        return nearest;
    }
}
