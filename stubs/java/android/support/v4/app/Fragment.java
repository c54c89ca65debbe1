/*
 * Stand-in for the support library's Fragment: the framework Fragment under the support name
 * (arguments, onCreateView, getString, getActivity and startActivity come from it).
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
