// Stand-in for the CMB (China Merchants Bank) pay SDK, names as the app calls them: a payment request.
// a = request data, b = bank app URL, c = H5 URL, d = method, e = whether to show the H5 page.
package cmbapi;

public class g {
    public String a;
    public String b;
    public String c;
    public String d;
    public boolean e;
}
