// Stand-in for Cobblemon's RenderContext (not the original code): per-frame render parameters passed to animations; the host sets none.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

public class RenderContext {}
