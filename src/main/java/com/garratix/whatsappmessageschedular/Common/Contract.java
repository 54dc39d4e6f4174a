/*
 * Shared constants: table names used in SQL and content URIs under the authority that the schedule
 * provider registers.
 */
package com.garratix.whatsappmessageschedular.Common;

import android.net.Uri;

public class Contract {
    public static String pendingMessage = "";
    public static String schedularTable = "schedular";
    public static String messageTable = "message";
    /**
     * Only this path is matched by the provider.
     */
    public static final Uri schedularUri = Uri.parse("content://com.garratix.whatsappmessageschedular.Database/schedular");
    public static final Uri messageUri = Uri.parse("content://com.garratix.whatsappmessageschedular.Database/message");
}
