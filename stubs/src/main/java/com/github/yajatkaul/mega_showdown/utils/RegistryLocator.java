// Stand-in for Mega Showdown's RegistryLocator (not Mega Showdown's code): finds a gimmick component on an item stack.
package com.github.yajatkaul.mega_showdown.utils;

import com.github.yajatkaul.mega_showdown.item.custom.mega.MegaStone;
import net.minecraft.world.item.ItemStack;

public final class RegistryLocator {
    private RegistryLocator() {}

    /** The stack's component of this type (a mega stone's MegaGimmick), or null. */
    public static <T> T getComponent(Class<T> type, ItemStack stack) {
        if (stack != null && stack.getItem() instanceof MegaStone stone && type.isInstance(stone.getGimmick())) return type.cast(stone.getGimmick());
        return null;
    }
}
