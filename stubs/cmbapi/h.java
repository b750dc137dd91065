// Stand-in for the CMB pay SDK, names as the app calls them: a payment result; a == 0 means paid.
package cmbapi;

public class h {
    public int a;
}
