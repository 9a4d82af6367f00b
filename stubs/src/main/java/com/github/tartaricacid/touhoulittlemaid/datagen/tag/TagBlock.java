// Stand-in: the maid mod's block tags.
package com.github.tartaricacid.touhoulittlemaid.datagen.tag;
import net.minecraft.resources.*;

public final class TagBlock {
    public static final ResourceLocation MAID_AVOID_BLOCK = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "maid_avoid_block");
}
