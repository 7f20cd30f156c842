package app.registration.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galvovik.hometeamns.R
import org.json.JSONArray

/**
 * Shown when page 4 of /registration/validate_member refuses some family members: the server's
 * message and each refused member (name and reason); "Replace members" returns to the family step
 * with the pages as they were, so the refused members can be edited or removed.
 */
class ReplaceMembersFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_replace_members, container, false)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.txt_replace_message).text = args.getString("MESSAGE_PARAMS")
        val members = JSONArray(args.getString("INVALID_MEMBERS_PARAMS") ?: "[]")
        val list = view.findViewById<LinearLayout>(R.id.lnr_invalid_members)
        for (i in 0 until members.length()) {
            val member = members.optJSONObject(i) ?: continue
            list.addView(TextView(requireContext()).apply {
                text = "${member.optString("full_name")} (${member.optString("relationship")}): ${member.optString("reason")}"
                setPadding(0, 12, 0, 12)
            })
        }
        // "Replace members" and the header's back both return to the family step.
        val back = View.OnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fl_registration,
                FamilySocialFragment.newInstance(args.getString("PAGE1_PARAMS"), args.getString("PAGE2_PARAMS"),
                    args.getString("PAGE3_PARAMS"), args.getString("PAGE4_PARAMS"), null)).commit()
        }
        view.findViewById<Button>(R.id.btn_replace_members).setOnClickListener(back)
        requireActivity().findViewById<View>(R.id.rlt_register_back).setOnClickListener(back)
        return view
    }

    companion object {
        fun newInstance(param1: String?, param2: String?, param3: String?, param4: String?,
                        invalidMembers: String?, message: String?) = ReplaceMembersFragment().apply {
            arguments = Bundle().apply {
                putString("PAGE1_PARAMS", param1)
                putString("PAGE2_PARAMS", param2)
                putString("PAGE3_PARAMS", param3)
                putString("PAGE4_PARAMS", param4)
                putString("INVALID_MEMBERS_PARAMS", invalidMembers)
                putString("MESSAGE_PARAMS", message)
            }
        }
    }
}
