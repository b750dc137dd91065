// Stand-in for the CMB pay SDK, names as the app calls them: receives the payment result.
package cmbapi;

public interface e {
    void a(h response);
}
