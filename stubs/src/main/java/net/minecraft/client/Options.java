// Stand-in for Minecraft's options.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public String languageCode = "en_us";
}
