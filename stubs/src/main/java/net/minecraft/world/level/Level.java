// Stand-in for Minecraft's world: its entities and the solid boxes that block sight.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    private final List<Entity> entities = new ArrayList<>();
    private final List<AABB> solidBoxes = new ArrayList<>();

    /**
     * Returns nothing here; the game's method returns whether the entity was added.
     */
    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void addSolidBox(AABB box) {
        solidBoxes.add(box);
    }

    public List<AABB> getSolidBoxes() {
        return solidBoxes;
    }

    public List<Entity> entitiesForRendering() {
        return entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public Entity getEntity(int id) {
        return entitiesForRendering().stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }
}
