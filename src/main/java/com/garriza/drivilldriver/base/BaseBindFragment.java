package com.garriza.drivilldriver.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that inflate their own view.
 */
public class BaseBindFragment extends Fragment {
}
