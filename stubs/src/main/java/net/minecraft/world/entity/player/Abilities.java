// Stand-in for Minecraft's Abilities (not Mojang's code): a player's flight, creative and invulnerability flags and speeds.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
    private float flyingSpeed = 0.05f, walkingSpeed = 0.1f;

    public float getFlyingSpeed() { return flyingSpeed; }
    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }

    public void addSaveData(CompoundTag tag) {
        CompoundTag a = new CompoundTag();
        a.putBoolean("invulnerable", invulnerable); a.putBoolean("flying", flying); a.putBoolean("mayfly", mayfly);
        a.putBoolean("instabuild", instabuild); a.putBoolean("mayBuild", mayBuild);
        a.putFloat("flySpeed", flyingSpeed); a.putFloat("walkSpeed", walkingSpeed);
        tag.put("abilities", a);
    }

    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities")) return;
        CompoundTag a = tag.getCompound("abilities");
        invulnerable = a.getBoolean("invulnerable"); flying = a.getBoolean("flying"); mayfly = a.getBoolean("mayfly");
        // Missing keys read as false or 0 here, even mayBuild and both speeds, which Minecraft
        // leaves unchanged unless the tag holds them.
        instabuild = a.getBoolean("instabuild"); mayBuild = a.getBoolean("mayBuild");
        flyingSpeed = a.getFloat("flySpeed"); walkingSpeed = a.getFloat("walkSpeed");
    }

    public void copyFrom(Abilities o) {
        invulnerable = o.invulnerable; flying = o.flying; mayfly = o.mayfly; instabuild = o.instabuild; mayBuild = o.mayBuild;
        flyingSpeed = o.flyingSpeed; walkingSpeed = o.walkingSpeed;
    }
}
