/*
 * Shows an inventory PDF inside the villa access screen. onCreate takes the URL from the PDF_PARAM
 * argument. onCreateView hides the host's toolbar row and access view, wires the back row to
 * BackPressClickListener and shows a progress dialog. It then queues a PdfStreamLoader on
 * BackgroundExecutor's executor, wrapped in a CallbackRunnable together with a PdfLoadCallback
 * that holds this fragment, its view and the dialog.
 */
package app.villa.access2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.biometric.BackgroundExecutor
import app.biometric.CallbackRunnable
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.PdfLoadCallback
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Callable

class ViewMapFragment : Fragment() {
    var pdfUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            pdfUrl = it.getString("PDF_PARAM")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_view_map, container, false)

        (activity as VillaAccessActivity).apply {
            // The host's own view and toolbar row are hidden while this screen is shown; the
            // fragment's back row takes their place.
            findViewById<View>(R.id.view_villa_access).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar).visibility = View.GONE
        }

        fragmentView.findViewById<RelativeLayout>(R.id.rlt_back_parent_view_map)
            .apply {
                setOnClickListener(
                    BackPressClickListener(
                        this@ViewMapFragment
                    )
                )
            }

        val loadingDialog = createProgressDialog(activity)
        loadingDialog?.show()

        // Download the PDF in the background and hand the stream to the callback
        val executorService = BackgroundExecutor()
        // Without a PDF_PARAM, pdfUrl is null and toString() gives the text "null"; URL() then
        // throws for lack of a protocol, and the loader returns null paired with false.
        val pdfLoader = PdfStreamLoader(pdfUrl.toString())
        val loadCallback = PdfLoadCallback(this, fragmentView, loadingDialog)
        executorService.executor.execute(CallbackRunnable(executorService, pdfLoader, loadCallback))

        return fragmentView
    }

    override fun onDetach() {
        super.onDetach()
    }

    class PdfStreamLoader(private val url: String) :
        Callable<Pair<InputStream?, Boolean>> {
        /**
         * Returns the opened stream paired with true, or null paired with false when parsing the
         * URL or connecting throws; the stream is left open for whoever receives the pair.
         */
        override fun call(): Pair<InputStream?, Boolean> {
            try {
                val urlConnection = URL(url)

                val inputStream: InputStream?

                inputStream = urlConnection.openStream()

                return inputStream to true
            } catch (ex: Exception) {
                return null to false
            }
        }
    }
}
