// Stand-in for Minecraft's ClientLevel (not Mojang's code): the client's own copy of the world, holding its own entity objects (by the server's ids).
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(); }

    /** Host: an entity the server sent (give it the server entity's id first). */
    public void addEntity(Entity entity) { addFreshEntity(entity); }

    public void removeEntity(int id) {
        Entity e = getEntity(id);
        if (e != null) standin$detach(e);
    }

    /** The client clock runs on by itself, one step per client tick; entities are moved by the server's updates. */
    public void standin$tick() { gameTime++; }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override
    public List<AbstractClientPlayer> players() { return getEntitiesOfClass(AbstractClientPlayer.class, null); }
}
