/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the calls and conferences in progress. Calls and conferences share one
 * id space, and no id is ever -1.
 */
package com.zenrimex.cmcc.app.lemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MtcSess {
    static final int CALLING = 0;
    static final int RINGING = 1;
    static final int TALKING = 2;

    private static final Map<Integer, MtcSess> sessions = new HashMap<>();
    private static int nextId = 1;

    final int id;
    final boolean conf;
    final boolean incoming;
    String peerUri;
    String peerName;
    int state;
    boolean offerVideo;
    boolean video;
    boolean localHold;
    boolean peerHold;
    boolean muted;
    String camera;
    Object cookie;
    final List<String> partps = new ArrayList<>();
    final StringBuilder dtmf = new StringBuilder();

    private MtcSess(boolean conf, boolean incoming) {
        this.id = nextId++;
        this.conf = conf;
        this.incoming = incoming;
        sessions.put(id, this);
    }

    static MtcSess create(boolean conf, boolean incoming) {
        return new MtcSess(conf, incoming);
    }

    static MtcSess get(int id) {
        return sessions.get(id);
    }

    static MtcSess remove(int id) {
        return sessions.remove(id);
    }
}
