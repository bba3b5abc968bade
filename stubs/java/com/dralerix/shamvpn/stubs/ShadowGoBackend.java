// Stand-in for WireGuard's tunnel device, used by tests and the start command only (registered in
// src/test/resources/robolectric.properties). GoBackend brings a tunnel up through its native
// library and the VPN service's tun device, neither of which exists on the JVM. This shadow takes
// the parsed Config, reports the tunnel UP or DOWN through Tunnel.onStateChange, and moves no
// packets.
package com.dralerix.shamvpn.stubs;

import android.content.Context;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import java.util.Collections;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoBackend.class)
public class ShadowGoBackend {
    private static Tunnel upTunnel;
    private static Config upConfig;

    /** The config of the tunnel that is up, or null when none is. */
    public static synchronized Config activeConfig() {
        return upConfig;
    }

    @Resetter
    public static synchronized void reset() {
        upTunnel = null;
        upConfig = null;
    }

    /**
     * Empty here, whereas GoBackend's constructor loads its native wg-go library.
     */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        synchronized (ShadowGoBackend.class) {
            if (state == Tunnel.State.TOGGLE) {
                state = tunnel == upTunnel ? Tunnel.State.DOWN : Tunnel.State.UP;
            }
            if (state == Tunnel.State.UP) {
                if (config == null) {
                    throw new IllegalArgumentException("A tunnel needs a config to come up");
                }
                // GoBackend first takes a different tunnel that is up down and calls its
                // onStateChange(DOWN); this shadow replaces it silently.
                upTunnel = tunnel;
                upConfig = config;
            } else if (tunnel == upTunnel) {
                upTunnel = null;
                upConfig = null;
            }
        }
        tunnel.onStateChange(state);
        return state;
    }

    @Implementation
    protected Tunnel.State getState(Tunnel tunnel) {
        synchronized (ShadowGoBackend.class) {
            return tunnel == upTunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
        }
    }

    @Implementation
    protected Set<String> getRunningTunnelNames() {
        synchronized (ShadowGoBackend.class) {
            return upTunnel == null ? Collections.emptySet() : Collections.singleton(upTunnel.getName());
        }
    }
}
