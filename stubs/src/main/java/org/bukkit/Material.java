// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit;

import java.util.Locale;

/** Item and block types of a modern (1.20) server: the names ForgeAdmin asks for and the stand-in worlds use. */
public enum Material {
    AIR(false), STONE, DIRT, GRASS_BLOCK, BEDROCK, COBBLESTONE, NETHERRACK, END_STONE, OAK_PLANKS, OAK_LOG, GLASS,
    LAVA(false), WATER(false), ICE, PACKED_ICE, SPONGE, TNT, HOPPER, CHEST, ENDER_CHEST, CRAFTING_TABLE, ENCHANTING_TABLE,
    ANVIL, BELL, MAGMA_BLOCK, REDSTONE_BLOCK, TERRACOTTA, COMMAND_BLOCK, CAKE, CHAIN,
    COBWEB(false), OAK_DOOR(false), OAK_SIGN(false), RED_BED(false), LILY_PAD(false), REDSTONE_TORCH(false),
    SUNFLOWER(false), ITEM_FRAME(false), PLAYER_HEAD(false), ZOMBIE_HEAD(false),
    WHITE_STAINED_GLASS_PANE(false), GRAY_STAINED_GLASS_PANE(false), LIGHT_GRAY_STAINED_GLASS_PANE(false),
    BLACK_STAINED_GLASS_PANE(false), RED_STAINED_GLASS_PANE(false), LIME_STAINED_GLASS_PANE(false),
    WHITE_WOOL, GRAY_WOOL, RED_WOOL, LIME_WOOL,
    WHITE_DYE(false), GRAY_DYE(false), LIME_DYE(false), RED_DYE(false), GREEN_DYE(false), ORANGE_DYE(false),
    YELLOW_DYE(false), LIGHT_BLUE_DYE(false),
    ARROW(false), BOOK(false), WRITABLE_BOOK(false), PAPER(false), NAME_TAG(false), CLOCK(false), COMPASS(false),
    COMPARATOR(false), REDSTONE(false), ENDER_PEARL(false), ENDER_EYE(false), NETHER_STAR(false), FEATHER(false),
    SUGAR(false), BUCKET(false), WATER_BUCKET(false), GOLDEN_APPLE(false), EXPERIENCE_BOTTLE(false),
    FIREWORK_ROCKET(false), MAP(false), FILLED_MAP(false), SNOWBALL(false), GUNPOWDER(false),
    TOTEM_OF_UNDYING(false), LEAD(false), BARRIER, DIAMOND(false), BREAD(false), SPYGLASS(false),
    SHIELD(false, 336), WOODEN_SWORD(false, 59), GOLDEN_SWORD(false, 32), IRON_SWORD(false, 250),
    DIAMOND_SWORD(false, 1561), DIAMOND_PICKAXE(false, 1561), IRON_HELMET(false, 165), DIAMOND_HELMET(false, 363),
    LEATHER_BOOTS(false, 65);

    private final boolean solid;
    private final short maxDurability;

    Material() { this(true, 0); }
    Material(boolean solid) { this(solid, 0); }
    Material(boolean solid, int maxDurability) { this.solid = solid; this.maxDurability = (short) maxDurability; }

    /** True for a block a player cannot stand inside. */
    public boolean isSolid() { return solid; }

    public short getMaxDurability() { return maxDurability; }

    /** The material of a name such as "stone" or "minecraft:stone", or null. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material m : values()) if (m.name().equals(key)) return m;
        return null;
    }
}
