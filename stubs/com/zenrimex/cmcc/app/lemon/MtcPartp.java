/*
 * Stand-in for the absent vendor RCS/VoIP SDK: participant lists for conference invitations.
 */
package com.zenrimex.cmcc.app.lemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MtcPartp {
    private static final Map<Integer, List<String>> lists = new HashMap<>();
    private static int nextId = 1;

    public static int Mtc_PartpLstCreate(int type) {
        lists.put(nextId, new ArrayList<String>());
        return nextId++;
    }

    public static void Mtc_PartpLstAddPartp(int lstId, String displayName, String uri) {
        List<String> list = lists.get(lstId);
        if (list != null) {
            list.add(uri);
        }
    }

    static List<String> take(int lstId) {
        return lists.remove(lstId);
    }
}
