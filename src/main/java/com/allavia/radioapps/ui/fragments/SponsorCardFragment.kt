/*
 * Shows the current sponsor from RadioServiceManager.shared as a dialog whose content is a Compose
 * SponsorCard, and opens the sponsor's website when the card is tapped. onCreateView builds the
 * view and wires the card's click to websiteTapped. websiteTapped reads the sponsor again from the
 * service instead of using the one captured when the view was created.
 */
package com.allavia.radioapps.ui.fragments

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.allavia.radioapps.R
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.compose.SponsorCard

class SponsorCardFragment : DialogFragment() {

    private lateinit var composeView: ComposeView
    var sponsor: StationData.Sponsor? = null

    //MARK: - Initialisation
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // No title
        val window = dialog?.window ?: activity?.window
        // The dialog's own window is preferred; with no dialog, the activity's window is styled
        // instead.
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Content
        val rootView = inflater.inflate(R.layout.card_sponsor, container, false)

        // Collect sponsor
        val service = RadioServiceManager.shared
        composeView = rootView.findViewById(R.id.sponsor_card_view)
        val sponsor = service.sponsor
        // With no sponsor at creation time, the compose view is left empty.
        if (sponsor != null)
            composeView.setContent {
                SponsorCard(sponsor, onClick = { this.websiteTapped() })
            }
        return rootView
    }

    //MARK: - Actions
    fun websiteTapped() {
        val service = RadioServiceManager.shared
        // Tapping does nothing if the service no longer holds a sponsor.
        val sponsor = service.sponsor ?: return
        val uri: Uri = Uri.parse(sponsor.website)
        val intent: Intent = Intent(Intent.ACTION_VIEW).setData(uri)
        activity?.startActivity(intent)
    }
}
