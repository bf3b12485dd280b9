/*
 * Keeps a set of static segments, ordered by the x of their left end, and runs a forward sweep
 * along x against moving bodies. The segment ends are contactsA and contactsB, each with a flag.
 * reset starts a sweep. Each collide call then drops active segments lying wholly left of the body
 * and admits segments starting before its right edge. It checks the survivors for y overlap
 * through ContactFinder, per part for composite shapes. scanIndex only moves forward until reset,
 * so bodies are meant to be passed in increasing x order. A joint list holds Contacts, and
 * removeInactive returns dead ones to a shared pool. queryContacts sweeps moving query points
 * against the segments in the same way.
 */
package unnamed;

public final class ContactManager {
  private Particle body;
  private Shape shape;
  protected int count = 0;
  protected Vec2[] contactsA = new Vec2[128];
  protected Vec2[] contactsB = new Vec2[128];
  protected short[] flags = new short[128];
  private int scanIndex = 0;
  private int[] activeIndices = new int[32];
  private int activeCount = 0;
  private int overlapCount = 0;
  private int jointCount = 0;
  private Contact[] joints = new Contact[32];

  public ContactManager() {
    shape = new Shape(new Vec2[0]);
    body = new Particle(0, 0, shape, false);
  }

  /**
   * Copies density, restitution and the segments as new vectors, with arrays of at least 128
   * slots; sweep state and joints start empty, and the body is new.
   */
  public ContactManager(ContactManager other) {
    shape = new Shape(new Vec2[0]);
    body = new Particle(0, 0, shape, false);
    if (other == null)
      return;
    shape.density = other.shape.density;
    shape.restitution = other.shape.restitution;
    count = other.count;
    contactsA = new Vec2[Math.max(128, count)];
    contactsB = new Vec2[Math.max(128, count)];
    flags = new short[Math.max(128, count)];
    for (int i = 0; i < count; i++) {
      contactsA[i] = new Vec2(other.contactsA[i]);
      contactsB[i] = new Vec2(other.contactsB[i]);
      flags[i] = other.flags[i];
    }
  }

  /**
   * Each segment is inserted through addContact, so the loaded list is sorted whatever the stored
   * order; the body is rebuilt around the shape read afterwards.
   */
  public static ContactManager load(DataReader reader) {
    ContactManager arbiter = new ContactManager();
    int count = reader.readShort();
    for (int i = 0; i < count; i++) {
      Vec2 a = reader.readPoint();
      Vec2 b = reader.readPoint();
      short flags = (short)reader.readByte();
      arbiter.addContact(a, b, flags);
    }
    arbiter.shape = Shape.read(reader, null);
    arbiter.body = new Particle(0, 0, arbiter.shape, false);
    return arbiter;
  }

  public final void addContact(Vec2 a, Vec2 b, short flag) {
    Vec2 container0;
    Vec2 container1;

    // The endpoint with the smaller x goes first; on equal x, b goes first.
    if (a.x < b.x) {
      container0 = a;
      container1 = b;
    } else {
      container0 = b;
      container1 = a;
    }

    // When the endpoints are swapped, flag 2 becomes 1 and any other nonzero flag becomes 2:
    // a=(5,0), b=(2,0), flag 1 is stored as (2,0),(5,0) with flag 2.
    if (b.x <= a.x & flag != 0) {
      flag = (flag == 2) ? (short)1 : (short)2;
    }

    contactsA = ArrayUtil.growVec2s(contactsA, count);
    contactsB = ArrayUtil.growVec2s(contactsB, count);
    flags = ArrayUtil.growShorts(flags, count);

    contactsA[count] = container0;
    contactsB[count] = container1;
    flags[count] = flag;
    count++;

    // Insertion sort, since the previous data should already be sorted.
    for (int i = 1; i < count; i++) {
      Vec2 contacta = contactsA[i];
      Vec2 contactb = contactsB[i];
      short flags2 = flags[i];

      int j;
      for (j = i - 1; j >= 0 && contactsA[j].x > contacta.x; j--) {
        contactsA[j + 1] = contactsA[j];
        contactsB[j + 1] = contactsB[j];
        flags[j + 1] = flags[j];
      }
      contactsA[j + 1] = contacta;
      contactsB[j + 1] = contactb;
      flags[j + 1] = flags2;
    }
  }

  /**
   * Clears only the sweep state; segments and joints are kept.
   */
  protected final void reset() {
    scanIndex = 0;
    activeIndices = new int[32];
    activeCount = 0;
    overlapCount = 0;
  }

  protected final void collide(ArrayUtil result, Particle body) {
    if (!body.collidable)
      return;

    // Bodies sharing a collision group do not collide.
    if ((body.collisionGroups & this.body.collisionGroups) != 0)
      return;

    // Update active contacts regarding x-axis.
    // Remove inactive contacts.
    for (int i = 0; i < activeCount; i++) {
      // -1 marks a freed slot that later insertions can reuse.
      if (activeIndices[i] == -1)
        continue;

      // A segment whose right end lies left of this body's minX is dropped from the active set.
      if (contactsB[activeIndices[i]].x < body.minX) {
        overlapCount--;
        activeIndices[i] = -1;
      }
    }

    // Insert new contacts.
    int dst = 0;
    while (scanIndex < count) {
      // Since segments are sorted by left x, the first one starting at or beyond maxX ends the
      // admission scan.
      if (contactsA[scanIndex].x < body.maxX) {
        // A segment wholly left of the body is passed over for the rest of this sweep.
        if (contactsB[scanIndex].x < body.minX) {
          scanIndex++;
          continue;
        }

        // Add new contact.
        boolean addition = true;
        // dst is not reset inside the loop, so the search for a free slot resumes after the last
        // slot filled.
        for (; dst < activeCount; dst++) {
          if (activeIndices[dst] == -1) {
            activeIndices[dst] = scanIndex;
            overlapCount++;
            addition = false;
            break;
          }
        }
        if (addition) {
          activeIndices = ArrayUtil.growInts(activeIndices, activeCount);
          activeIndices[activeCount++] = scanIndex;
          overlapCount++;
        }
        // Compacts once more than half the slots are free: activeCount 10 with overlapCount 4
        // gives 10 > 8; activeCount then takes the count returned.
        if (activeCount > (overlapCount << 1)) {
          activeCount = ArrayUtil.compactIndices(activeIndices, activeCount);
        }

        scanIndex++;
      } else {
        break;
      }
    }

    for (int i = 0; i < activeCount; i++) {
      if (activeIndices[i] < 0)
        continue;
      // Skips segments whose y span does not overlap the body's y range.
      if (!(body.minY <= Math.max(contactsB[activeIndices[i]].y, contactsA[activeIndices[i]].y) && Math.min(contactsA[activeIndices[i]].y, contactsB[activeIndices[i]].y) <= body.maxY))
        continue;

      Contact c = null;
      int segment = activeIndices[i];

      // If the body has composite shape, check each individual sub-shape.
      if (body.shape instanceof CompositeShape) {
        int n = ((CompositeShape)body.shape).partCount();
        for (int part = 0; part < n; part++) {
          c = ContactFinder.findPartContact(body, part, this, segment);
          if (c != null) {
            result.contacts = ArrayUtil.growContacts(result.contacts, result.contactCount);
            result.contacts[result.contactCount] = c;
            result.contactCount++;
          }
        }
      } else {
        c = ContactFinder.findContact(body, this, segment);
        if (c != null) {
          result.contacts = ArrayUtil.growContacts(result.contacts, result.contactCount);
          result.contacts[result.contactCount] = c;
          result.contactCount++;
        }
      }
    }
  }

  /**
   * Dead contacts go back to the shared pool while it has room, marked alive for reuse; the slot
   * is nulled either way.
   */
  protected final void removeInactive() {
    for (int i = 0; i < jointCount; i++) {
      if (joints[i] != null && !joints[i].alive) {
        if (ArrayUtil.contactPoolSize < ArrayUtil.contactPool.length) {
          ArrayUtil.contactPool[ArrayUtil.contactPoolSize++] = joints[i];
          joints[i].alive = true;
        }
        joints[i] = null;
      }
    }
    // Shift things over.
    int a = 0;
    int b = jointCount - 1;
    int jc = jointCount;
    // Fills holes from the front with entries taken from the back, so the joint order is not kept.
    while (a < b) {
      while (joints[a] != null && a < b)
        a++;
      while (joints[b] == null && a < b)
        b--;
      if (a < b) {
        joints[a] = joints[b];
        joints[b] = null;
        jc = b;
      }
    }
    // Drops trailing empty slots so jointCount ends just after the last joint.
    while (jc > 0 && joints[jc - 1] == null)
      jc--;
    jointCount = jc;
  }

  protected final void addJoint(Contact joint) {
    joints = ArrayUtil.growContacts(joints, jointCount);
    joints[jointCount] = joint;
    jointCount++;
  }

  public final void getJointPoints(Vec2[] result, Contact joint) {
    // Takes the segment index from whichever side of the contact refers to this manager's body.
    int segment = joint.bodyA == body ? joint.indexA : joint.indexB;
    result[0] = contactsA[segment];
    result[1] = contactsB[segment];
  }

  protected final Contact findJoint(Particle p, int part, int segment) {
    for (int i = 0; i < jointCount; i++) {
      Contact joint;
      // Matches either orientation: p as bodyA with part in indexA and segment in indexB, or p as
      // bodyB with the roles swapped.
      if (((joint = joints[i]) != null) && (joint.bodyA == p && part == joint.indexA && segment == joint.indexB
         || joint.bodyB == p && part == joint.indexB && segment == joint.indexA)) {
        return joints[i];
      }
    }
    return null;
  }

  /**
   * query_index never moves back, so query entries are skipped for good once they are dead or both
   * their previous and current x lie left of a segment's left end. Each live entry from there is
   * tested while either x lies left of the segment's right end. Its motion from previous to
   * current position is intersected with the segment, and any hit goes to resolveCollision.
   */
  public final void queryContacts(ContactQuery query) {
    int query_index = 0;
    for (int contact_i = 0; contact_i < count; contact_i++) {
      // Seek to next overlap.
      while (query_index < query.capacity && (!(query.remainingLife[query_index] > 0) || contactsA[contact_i].x > query.prevX[query_index] && contactsA[contact_i].x > query.particleX[query_index])) {
	query_index++;
      }

      for (int query_i = query_index; query_i < query.capacity && (!(query.remainingLife[query_i] > 0) || contactsB[contact_i].x > query.prevX[query_i] || contactsB[contact_i].x > query.particleX[query_i]); query_i++) {
	if(!(query.remainingLife[query_i] > 0))
	  continue;
        // Intersect the contact segment with the query segment.
        Vec2 intersect;
        if ((intersect = ContactFinder.intersect(this, contact_i, query.prevX[query_i], query.prevY[query_i], query.particleX[query_i], query.particleY[query_i])) != null) {
          query.resolveCollision(intersect, query_i);
        }
      }
    }
  }
  
  public final Particle getBody() {
    return body;
  }
}
