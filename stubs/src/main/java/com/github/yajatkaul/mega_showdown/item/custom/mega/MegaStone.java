// Stand-in for Mega Showdown's MegaStone (not Mega Showdown's code): a mega stone item carrying its MegaGimmick.
package com.github.yajatkaul.mega_showdown.item.custom.mega;

import com.github.yajatkaul.mega_showdown.gimmick.MegaGimmick;
import net.minecraft.world.item.Item;

public class MegaStone extends Item {
    private final MegaGimmick gimmick;

    public MegaStone(Item.Properties properties, MegaGimmick gimmick) { super(properties.stacksTo(1)); this.gimmick = gimmick; }

    public MegaGimmick getGimmick() { return gimmick; }
}
