/*
 * Shows the confirmation screen after a family member is added, picking its description from the
 * host FamilyMembershipActivity's memberId and showing that activity's memberName below it. The
 * second description line becomes a tappable link through makeTextLinks, whose click goes to
 * SuccessClickListener mode 0 to open an email chooser, while the proceed button uses mode 1 to
 * return to the family list. The view setup casts the host to FamilyMembershipActivity twice, so
 * hosting it in any other activity throws ClassCastException.
 */
package app.family.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.logScreenView
import app.util.makeTextLinks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity

class AddFamilySuccessFragment : Fragment() {

  private var param1: String? = null
  private var param2: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      param1 = it.getString("param1")
      param2 = it.getString("param2")
    }
      firebaseAnalytics = Firebase.analytics
  }

  override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.fragment_add_family_success, container, false)
        val txtMessage=view.findViewById<TextView>(R.id.txt_confirmation_desc)
        val activity:FamilyMembershipActivity=this.activity as FamilyMembershipActivity
        // Any memberId other than these three leaves the layout's default description text in
        // place.
        when (activity.memberId){
           "PARENT" ->{
               txtMessage.text=getString(R.string.confirmation_desc_parent)
           }
            "SPOUSE" ->{
                txtMessage.text=getString(R.string.confirmation_desc_spouse)
            }
            "CHILD" ->{
                txtMessage.text=getString(R.string.confirmation_desc_child)
            }
        }
      view.findViewById<TextView>(R.id.txt_confirmation_email).text=
        (this.activity as FamilyMembershipActivity).memberName

      val txtEmail: TextView = view.findViewById(R.id.txt_confirmation_desc_2)
      // The listener in the third slot is SuccessClickListener mode 0, so tapping the link starts
      // the email chooser.
      val clickListeners = Triple(
          false,
          Triple("membership@association.example",null,null),
          SuccessClickListener(0, this)
      )
      txtEmail.makeTextLinks(requireContext(),clickListeners)
      view.findViewById<Button>(R.id.btn_payment_confirmation_proceed).setOnClickListener(
          SuccessClickListener(1, this)
      )
        return view
    }

    override fun onStart() {
        super.onStart()

    }
    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from the email app logs the screen view again.
        logScreenView(firebaseAnalytics, "my_account_add_dependent_success")
    }
}
