// Stand-in for com.google.android.gms.cast.TextTrackStyle of Google Play services (only passed
// along by the project).
package com.google.android.gms.cast;

public final class TextTrackStyle {
}
