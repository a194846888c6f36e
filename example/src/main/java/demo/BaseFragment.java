/*
 * Route base type: routed subclasses are built through BaseFragmentClassFactory as BaseFragment.
 */
package demo;

import android.app.Fragment;

import com.android.component.arouter.compiler.annotion.ARouterClass;

@ARouterClass
public class BaseFragment extends Fragment {
}
