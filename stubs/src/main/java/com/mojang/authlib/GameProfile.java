// Stand-in for authlib's GameProfile (not Mojang's code): a player's UUID and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {}
