// Stand-in for the game's launcher: starts the stand-in game with the mods on the class path and plays a short scene.
package standin;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Scene {
    private Scene() {
    }

    /** The game, created once: creating it runs the mods' client entrypoints. */
    public static Minecraft start() {
        return Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
    }

    /** A new level with the player at the origin aiming at a mob 2.5 blocks ahead; returns the mob. */
    public static LivingEntity stage(Minecraft minecraft) {
        Level level = new Level();
        Player player = new Player(level);
        LivingEntity mob = new LivingEntity(level, 0.6F, 1.95F);
        mob.setPos(0.0, 0.0, 2.5);
        player.lookAt(new Vec3(0.0, 1.0, 2.5));
        level.addFreshEntity(player);
        level.addFreshEntity(mob);
        minecraft.level = level;
        minecraft.player = player;
        return mob;
    }

    public static void main(String[] arguments) {
        Minecraft minecraft = start();
        LivingEntity mob = stage(minecraft);
        for (int frame = 1; frame <= 3; frame++) {
            minecraft.tick();
            print("frame " + frame + ", aiming at the mob", minecraft.frame());
        }
        minecraft.attack(mob, true);
        minecraft.tick();
        print("after a critical attack", minecraft.frame());
        minecraft.setScreen(new OptionsScreen());
        print("options screen", minecraft.frame());
        minecraft.screen.mouseClicked(minecraft.screen.width / 2.0, minecraft.screen.height - 42);
        print("after clicking the mod's button", minecraft.frame());
    }

    private static void print(String title, List<String> lines) {
        System.out.println("== " + title);
        lines.forEach(line -> System.out.println("  " + line));
    }
}
