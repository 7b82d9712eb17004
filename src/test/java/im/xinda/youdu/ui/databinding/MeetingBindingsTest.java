package im.xinda.youdu.ui.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The meeting screens open from their bindings, which find every view of their layouts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetingBindingsTest {
  private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

  @Test
  public void meetingsScreenAndMemberRowBindTheirViews() {
    FragmentMainMeetingsBinding meetings = FragmentMainMeetingsBinding.inflate(inflater, null, false);
    assertEquals(meetings.refreshLayout, meetings.recyclerView.getParent());
    FrameLayout parent = new FrameLayout(inflater.getContext());
    MemberItemBinding row = MemberItemBinding.inflate(inflater, parent, true);
    assertEquals(row.getRoot(), parent.getChildAt(0));
    assertEquals(row.getRoot(), row.tvPresenterBadge.getParent());
  }

  @Test
  public void bindNamesTheMissingView() {
    try {
      MemberItemBinding.bind(new FrameLayout(inflater.getContext()));
      fail();
    } catch (NullPointerException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("id/avatar_view"));
    }
  }
}
