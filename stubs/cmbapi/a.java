// Stand-in for the CMB pay SDK (billing), names as the app calls them. There is no bank app here: b(g) records the
// request and opens nothing; the next c(Intent, e) answers that request as not paid (a != 0). Only tests may set
// `paid`, which answers a == 0. With no request pending, c reports nothing.
package cmbapi;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class a {
    /** Test switch; false (unpaid) unless a test sets it. */
    public static boolean paid = false;

    private static final int NOT_PAID = 1;
    private static final List<g> requests = new ArrayList<g>();
    private static g pending;

    a() {
    }

    public void b(g request) {
        synchronized (requests) {
            requests.add(request);
            pending = request;
        }
    }

    public void c(Intent data, e callback) {
        synchronized (requests) {
            if (pending == null) {
                return;
            }
            pending = null;
        }
        h response = new h();
        response.a = paid ? 0 : NOT_PAID;
        callback.a(response);
    }

    /** The requests sent, oldest first. */
    public static List<g> getRequests() {
        synchronized (requests) {
            return new ArrayList<g>(requests);
        }
    }
}
