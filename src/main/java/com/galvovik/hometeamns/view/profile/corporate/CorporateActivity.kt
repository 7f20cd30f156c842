package com.galvovik.hometeamns.view.profile.corporate

import app.ui.MainActivity

/** Placeholder so My account can open it; issue 14 (renew/corporate) owns and writes this screen. */
class CorporateActivity : MainActivity()
