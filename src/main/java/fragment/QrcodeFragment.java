package fragment;

import android.app.Fragment;

/**
 * The home page of QrcodeActivity, shown in root_fragment_layout.
 */
public class QrcodeFragment extends Fragment {
}
