#!/usr/bin/env python3
"""Writes the level and menu worlds under resources/ in the format ArrayUtil.load reads.

Pixels are world units (Q12 in the files). The player walks on top of the ground strip
(y 160..176) under gravity down; the shadow's world is the same strip upside down.
Run from anywhere: python3 src/main/make_levels.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'resources')
FIGURE, HOME, GROUND = (8, 12), (10, 14), (120, 8)
LOW, WALL = (8, 8), (6, 26)   # a brick to jump over, a wall no jump clears


def box(hw, hh, restitution=0):
    verts = [(hw, hh), (hw, -hh), (-hw, -hh), (-hw, hh)]
    data = struct.pack('>B', len(verts)) + b''.join(q(x) + q(y) for x, y in verts)
    return data + struct.pack('>iii', 0, restitution, 4096)


def q(v):
    return struct.pack('>i', int(v * 4096))


def world(gravity, bodies, segments=()):
    """bodies: (half size, x, y, flags, tag); flags 1 moves, 2 upright, 4 passes through."""
    sizes = sorted(set(b[0] for b in bodies))
    out = struct.pack('>i', 1280) + q(0) + q(gravity) + struct.pack('>B', len(sizes))
    out += b''.join(b'\0' + box(*s) for s in sizes)
    out += struct.pack('>B', len(bodies))
    for size, x, y, flags, tag in bodies:
        out += struct.pack('>B', sizes.index(size)) + q(x) + q(y) + struct.pack('>BB', flags, tag)
    out += b'\0'  # no constraints
    if segments:
        out += b'\1' + struct.pack('>H', len(segments))
        out += b''.join(q(x0) + q(y0) + q(x1) + q(y1) + b'\1' for x0, y0, x1, y1 in segments)
        out += struct.pack('>B', 0) + struct.pack('>iii', 0, 0, 4096)
    else:
        out += b'\0'
    return out + b'\0\0'  # no tracks, no emitters


def save(path, data):
    with open(os.path.join(OUT, path), 'wb') as f:
        f.write(data)


def side(sign, start, home, bricks):
    """One world: sign 1 stands on the ground's top, -1 hangs under it."""
    top = 168 - sign * 8
    bodies = [(GROUND, 120, 168, 0, 0),
              (HOME, home, top - sign * HOME[1], 4, 1),
              (FIGURE, start, top - sign * FIGURE[1], 3, 2)]
    for x, size in bricks:
        bodies.insert(1, (size, x, top - sign * size[1], 0, 0))
    return world(sign * 150, bodies)


# start x, then per world: home x and bricks (x, LOW or WALL). A figure whose home sits
# beside a wall waits there while the other walks on to its own home.
LEVELS = [
    (30, (200, []), (200, [])),
    (30, (200, [(110, LOW)]), (200, [])),
    (30, (200, []), (200, [(120, LOW)])),
    (30, (200, []), (130, [(150, WALL)])),
    (30, (110, [(130, WALL)]), (200, [])),
    (30, (210, [(90, LOW)]), (140, [(160, WALL)])),
    (210, (40, []), (120, [(100, WALL)])),
    (30, (120, [(140, WALL)]), (210, [(80, LOW)])),
    (30, (200, [(80, LOW), (150, LOW)]), (200, [])),
    (210, (110, [(90, WALL)]), (30, [(150, LOW)])),
    (30, (210, [(70, LOW)]), (150, [(110, LOW), (170, WALL)])),
    (30, (100, [(60, LOW), (120, WALL)]), (210, [(160, LOW)])),
    (210, (30, [(170, LOW), (90, LOW)]), (100, [(80, WALL)])),
    (30, (190, [(70, LOW), (130, LOW)]), (120, [(100, LOW), (140, WALL)])),
    (210, (40, [(160, LOW), (100, LOW)]), (140, [(180, LOW), (120, WALL)])),
]

for n, (start, (player_home, player_bricks), (shadow_home, shadow_bricks)) in enumerate(LEVELS, 1):
    save('Level/level%d.phy' % n, side(1, start, player_home, player_bricks))
    save('Level1/level%d.phy' % n, side(-1, start, shadow_home, shadow_bricks))

# Menus: items 0..4 (Play, Help, Sound, About, Exit) drop onto a shelf of the landscape each;
# the menu centres on the body of type 7.
ITEM = (26, 19)
for name, cx, cy, spots in [
        ('menunew', 160, 120, [(0, -70), (-110, -5), (110, -5), (-110, 70), (110, 70)]),
        ('menunew1', 88, 104, [(0, -70), (-45, -10), (45, -10), (-45, 55), (45, 55)]),
        ('menunew2', 120, 160, [(0, -100), (-60, -15), (60, -15), (-60, 75), (60, 75)])]:
    items = [(ITEM, cx + dx, cy + dy - 8, 3, tag) for tag, (dx, dy) in enumerate(spots)]
    shelves = [(cx + dx - 30, cy + dy + 19, cx + dx + 30, cy + dy + 19) for dx, dy in spots]
    save('Level/%s.phy' % name, world(150, items + [((4, 4), cx, cy, 4, 7)], shelves))

# The test world with every part the readers know: a composite body, a circle, a joint, a
# spring, an angle motor, a landscape, a track and an emitter.
def ints(*v):
    return struct.pack('>%di' % len(v), *[int(x * 4096) for x in v])


parts = struct.pack('>i', 1280) + ints(0, 150) + b'\4'
parts += b'\0' + box(8, 8) + b'\0' + box(4, 12) + b'\1\2\0\1' + struct.pack('>i', 0)
parts += b'\0\1' + ints(6, 0) + struct.pack('>iii', 0, 0, 4096)
parts += b'\6' + b''.join(struct.pack('>B', s) + ints(x, y) + struct.pack('>BB', f, t) for s, x, y, f, t in [
    (2, 60, 100, 1, 0), (0, 120, 60, 1, 0), (3, 120, 100, 1, 0),
    (0, 180, 40, 0, 0), (0, 180, 80, 1, 0), (0, 220, 40, 0, 0)])
parts += b'\3' + b'\0\3' + ints(0, 0) + b'\4' + ints(0, 0) + ints(40) + ints(0)
parts += b'\1\3' + ints(0, 8) + b'\5' + ints(0, -8) + b'\0'
parts += b'\2\0' + struct.pack('>iii', 1 << 24, 0, 100000) + b'\1'
parts += b'\1' + struct.pack('>H', 1) + ints(0, 150, 240, 150) + b'\1' + b'\0' + struct.pack('>iii', 0, 0, 4096)
parts += b'\1' + b'\0\1' + b'\2' + ints(30, 0) + b'\5' + b'\2'
parts += b'\1' + b'\3\1' + ints(-5, 0, 5, 0, 0, 0, 50, 0, 20, 0, 400, 0)
parts += struct.pack('>i', 16) + ints(0.5, 1, 0)
os.makedirs(os.path.join(OUT, '../../test/resources'), exist_ok=True)
save('../../test/resources/parts.phy', parts)

# The test world of shape faults: a U of three boxes as one composite with a box to drop into it,
# a bar whose longest vertex is not its last with a box to drop onto its far end, and an emitter
# shooting at a vertical segment and past its top; then a box moved by a track of three steps and
# a box hung by a spring from a fixed one, their joint points 4 apart.
def poly(verts):
    return b'\0' + struct.pack('>B', len(verts)) + b''.join(q(x) + q(y) for x, y in verts) + struct.pack('>iii', 0, 0, 4096)


shapes = b'\0' + box(4, 4) + poly([(24, 2), (24, -2), (-4, -2), (-4, 2)])
shapes += b''.join(poly([(x + 2, y + h), (x + 2, y - h), (x - 2, y - h), (x - 2, y + h)]) for x, y, h in [(-10, 0, 10), (10, 0, 10)])
shapes += poly([(12, 10), (12, 6), (-12, 6), (-12, 10)]) + b'\1\3\2\3\4' + struct.pack('>i', 0)
faults = struct.pack('>i', 1280) + ints(0, 150) + b'\6' + shapes
faults += b'\7' + b''.join(struct.pack('>B', s) + ints(x, y) + struct.pack('>BB', f, 0) for s, x, y, f in [
    (5, 120, 100, 0), (0, 120, 70, 3), (1, 40, 100, 0), (0, 56, 70, 3), (0, 300, 20, 4), (0, 340, 40, 4), (0, 340, 52, 1)])
faults += b'\1' + b'\1\5' + ints(0, 4) + b'\6' + ints(0, -4) + b'\0' + b'\1' + struct.pack('>H', 1) + ints(200, 50, 200, 100) + b'\0' + b'\0' + struct.pack('>iii', 0, 0, 4096)
faults += b'\1' + b'\0\3' + b''.join(b'\1' + ints(300, y) + b'\2' for y in (30, 40, 50)) + b'\4' + b'\1' + b'\xff\0' + ints(180, 20, 180, 90, 0, 0, 100, 0, 40, 0, 800, 0)
faults += struct.pack('>i', 40) + ints(0.5, 0, 0)
save('../../test/resources/faults.phy', faults)
