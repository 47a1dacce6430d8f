package textfragment;

/**
 * The Popular tab of the text section: LatestTextFragment on the popular request, most viewed
 * first.
 */
public class PopularTextFragment extends LatestTextFragment {

    @Override
    protected String baseUrl() {
        return "http://statusapp.example/api/api.php?req=popularstatus&statustype=textstatus&";
    }
}
