/*
 * Shows the account's plan by building a plan info view in code, with no layout attributes, and
 * filling it before it is returned.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.accountsettings.items.plan.AccountSettingsPlanInfo;

/** The account's plan, as the session has it. */
public class PlanInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountSettingsPlanInfo planInfo = new AccountSettingsPlanInfo(inflater.getContext(), null);
        // Filled before the view is returned, so it is never shown empty.
        planInfo.refresh();
        return planInfo;
    }
}
