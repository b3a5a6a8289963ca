package isee.vitrin.tvl.cards.presenters;

import androidx.leanback.widget.ListRowPresenter;

/**
 * The list-row presenter of the browse screens.
 */
public class MyListRowPresnter extends ListRowPresenter {
}
