// Stand-in for the Analysys auto-tracking probe (com.analysys.allgro.plugin.ASMProbeHelp), a
// service that is not rebuilt: the click, list, dialog and fragment probes the app calls are
// accepted and nothing is recorded or sent.
package com.analysys.allgro.plugin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

public class ASMProbeHelp {
    private static final ASMProbeHelp INSTANCE = new ASMProbeHelp();

    public static ASMProbeHelp getInstance() {
        return INSTANCE;
    }

    public void trackViewOnClick(View view, boolean hasTrackClickAnn) {
    }

    public void trackRadioGroup(RadioGroup group, int checkedId, boolean hasTrackClickAnn) {
    }

    public void trackDialog(DialogInterface dialog, int which, boolean hasTrackClickAnn) {
    }

    public void trackListView(AdapterView<?> parent, View view, int position, boolean hasTrackClickAnn) {
    }

    public void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState, boolean hasTrackPvAnn) {
    }

    public void trackOnHiddenChanged(Object fragment, boolean hidden, boolean hasTrackPvAnn) {
    }

    public void trackFragmentResume(Object fragment, boolean hasTrackPvAnn) {
    }

    public void trackFragmentPause(Object fragment, boolean hasTrackPvAnn) {
    }

    public void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser, boolean hasTrackPvAnn) {
    }
}
