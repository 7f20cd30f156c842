/*
 * Shows the corporate upgrade choice screen inside CorporateActivity. It blanks the activity
 * header, requests the available upgrade types from /upgradeto/get_types, and passes the fragment
 * and view to UpgradeTypesCallback. The proceed button is wired to
 * UpgradeToAssociateClickListener. upgradePackages and selectedType are public state that those
 * helpers can share.
 */
package app.corporate.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.network.ApiClient
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.UpgradePackage
import com.galvovik.hometeamns.view.profile.corporate.CorporateActivity

class UpgradeCorporateFragment : Fragment() {

    val upgradePackages = mutableListOf<UpgradePackage>()
    @JvmField var selectedType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_upgrade_corporate, container, false)
        val activity = activity as CorporateActivity
        val title = activity.findViewById<TextView>(R.id.txt_corporate_header)
        title.text =""
        view.findViewById<Button>(R.id.btn_upgrade_corporate_proceed).setOnClickListener(UpgradeToAssociateClickListener(this))


        // Cleared before each request, so a recreated view does not append to packages from an
        // earlier load.
        upgradePackages.clear()
        // Disabled before the types request is sent, so proceeding is blocked while no package
        // list is loaded.
        view.findViewById<Button>(R.id.btn_upgrade_corporate_proceed).isEnabled = false
        val apiCall = ApiClient(activity)
        apiCall.get(null, "/upgradeto/get_types", true, false, false, UpgradeTypesCallback(
            this,
            view
        ))
        return view
    }

    override fun onDestroy() {
        super.onDestroy()

    }


    companion object {
        const val DEFAULT_INT = 0
    }
}
