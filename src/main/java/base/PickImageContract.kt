package base

import androidx.activity.result.contract.ActivityResultContracts

/** Picks an image through the system picker: launched with a MIME type, gives the picked uri or null. */
typealias PickImageContract = ActivityResultContracts.GetContent

/** Starts an intent for its result. */
typealias IntentLaunchContract = ActivityResultContracts.StartActivityForResult
typealias IntentResultContract = IntentLaunchContract
