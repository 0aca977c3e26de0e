// Stand-in for the native game engine: Robolectric runs these in place of ModMenuService's native
// switches, each logged and recorded in Engine.calls.
package com.brinedex.engine;

import com.lanrovo.ModMenuService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(ModMenuService.class)
public class ShadowModMenuService extends ShadowService {
    @Implementation protected void attack_on() { Engine.record("attack_on"); }
    @Implementation protected void attack_off() { Engine.record("attack_off"); }
    @Implementation protected void block_on() { Engine.record("block_on"); }
    @Implementation protected void block_off() { Engine.record("block_off"); }
    @Implementation protected void cooldown_on() { Engine.record("cooldown_on"); }
    @Implementation protected void cooldown_off() { Engine.record("cooldown_off"); }
}
