/*
 * Forwards Bullet contact-started callbacks for nonzero body ids to a ContactHandler after a
 * 0.01-second timer delay; while a call for an ordered pair is pending, later starts for that pair
 * are dropped.
 */
package app.physics;

import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.utils.Timer;

import java.util.HashMap;

public class ContactStartListener extends ContactListener {

	private final HashMap pendingContacts = new HashMap();
	private final ContactHandler listener;

	public ContactStartListener(ContactHandler action) {
		super();
		listener = action;
	}

	@Override
	public void onContactStarted(final int bodyA, final int bodyB) {
		if(bodyA == 0 || bodyB == 0) {
			return;
		}
		// The key depends on order: (3, 5) gives "3:5" and (5, 3) gives "5:3".
		final String key = String.valueOf(bodyA) + ":" + String.valueOf(bodyB);
		if(pendingContacts.get(key) != null) {
			return;
		}
		pendingContacts.put(key, true);
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				if(listener != null) {
					listener.handleCollision(bodyA, bodyB);
				}
				// The key is cleared even with no handler, so the next contact for this pair can
				// be scheduled.
				pendingContacts.remove(key);
			}
		}, 0.01f);

	}
}
