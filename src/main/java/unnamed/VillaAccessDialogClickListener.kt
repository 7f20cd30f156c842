/*
 * Dismisses a villa verification dialog and then, unless the host VillaAccessActivity has recorded
 * a camera denial, starts the camera again for VillaVerificationFragment. Kinds 0 and 1 behave the
 * same.
 */
package unnamed

import android.view.View
import app.villa.access2.VillaVerificationFragment
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.Executors

class VillaAccessDialogClickListener(val kind: Int, val owner: Any, val dialog: Any) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(kind) {
            0, 1 -> {
                (dialog as AlertDialog).dismiss()
                owner as VillaVerificationFragment
                // A new single-thread executor is assigned before the permission request, so the
                // camera started next has one to run on.
                if(!(owner.activity as VillaAccessActivity).cameraDenied) {
                    owner.cameraExecutor = Executors.newSingleThreadExecutor()
                    (owner.activity as VillaAccessActivity).askPermissionAndStartCamera(owner)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
