// Stand-in for NeoForge's RegisterPayloadHandlersEvent (not NeoForge's code): hands out payload registrars.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent {
    /**
     * Ignores its argument; NeoForge takes it as the payload version.
     */
    public PayloadRegistrar registrar(String modId) { return new PayloadRegistrar("1"); }
}
