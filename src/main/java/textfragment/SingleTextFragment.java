package textfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneVio.R;

/**
 * Shows one text status, whose HTML arrives in the arguments under the section_number key.
 */
public class SingleTextFragment extends Fragment {

    private static final String ARG_TEXT_STATUS = "section_number";

    public SingleTextFragment() {

    }

    public static Fragment newInstance(String textstatus) {
        SingleTextFragment fragment = new SingleTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT_STATUS, textstatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fragment_single_text, container, false);

        // Arguments exist only when the fragment is built through newInstance.
        Bundle args = getArguments();
        TextView textStatus = view.findViewById(R.id.txtSMS);
        // The status text is HTML; Html.fromHtml shows it without the markup.
        textStatus.setText(Html.fromHtml(args.getString(ARG_TEXT_STATUS)));

        return view;
    }

}
