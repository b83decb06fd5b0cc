// Stand-in for NeoForge's IPayloadHandler (not NeoForge's code): handles a decoded payload.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
