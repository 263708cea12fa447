#!/usr/bin/env python3
"""Writes the game's run-time resources (plain placeholders) to src/main/resources.

Run from anywhere: python3 tools/make_resources.py. Formats: see the readers named below.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
u8, u16, s16, s32 = (lambda v: struct.pack('>B', v)), (lambda v: struct.pack('>H', v)), \
    (lambda v: struct.pack('>h', v)), (lambda v: struct.pack('>i', v))


def utf(s):  # DataOutputStream.writeUTF
    b = b''.join(bytes([c]) if 0 < c < 0x80 else chr(c).encode('utf-8') if c else b'\xc0\x80'
                 for c in map(ord, s))
    return u16(len(b)) + b


def write(name, data):
    with open(os.path.join(OUT, name.lstrip('/')), 'wb') as f:
        f.write(data)


def png(w, h, plte, row=lambda y: 0, trns=None):  # 8-bit indexed PNG; pixel index = row(y)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    pix = b''.join(b'\0' + bytes([row(y)]) * w for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', plte) + (chunk(b'tRNS', trns) if trns else b'')
            + chunk(b'IDAT', zlib.compress(pix)) + chunk(b'IEND', b''))


rgb = lambda *cs: b''.join(c.to_bytes(3, 'big') for c in cs)

# Resource ids (GameCore.resourceNames). Ids not listed name a file that does not exist.
NAMES = {1: '/strings.bin', 20: '/car.png', 21: '/road.png', 22: '/wall.png', 23: '/bg.png',
         24: '/clear.png', 25: '/mark.png', 26: '/grey.png', 27: '/mask.png', 29: '/sound.mid',
         57: '/arena.bin', 58: '/arena_route.bin', 59: '/arena.bin', 60: '/arena_route.bin',
         61: '/map.bin', 62: '/route.bin', 128: '/anim.txt', 158: '/save'}
NAMES.update({i: '/p%d.bin' % i for i in list(range(10, 17)) + list(range(152, 157))})
NAMES.update({129 + i: '/anim.txt' for i in (0, 3, 4, 5, 7, 9, 10, 11, 12, 13, 18, 19, 20)})
CAR, ROAD, WALL, BG, CLEAR, MARK, GREY, MASK = range(20, 28)
SIZE = {CAR: (32, 32), ROAD: (24, 24), WALL: (24, 24), BG: (240, 320), CLEAR: (12, 12),
        MARK: (12, 12), GREY: (64, 32), MASK: (64, 32)}

# Graphics table: object o is image slot o; slot -> (resource, loaded, i.e. palette rewrite).
slots = [(CLEAR, 0)] * 410
def put(first, last, res, loaded=0):
    slots[first:last + 1] = [(res, loaded)] * (last + 1 - first)
put(0, 15, CAR, 1)              # player car, 16 headings, recoloured with palette key 0
put(16, 79, CAR)                # other cars
put(84, 84, ROAD)               # tile 1 (object 83 + tile)
put(85, 196, WALL)              # tiles 2..113
put(277, 277, GREY)             # race HUD panel
put(291, 291, MARK)             # race soft-key icon
put(298, 298, BG)               # splash
put(299, 299, MASK, 1)          # preloaded with keys 152..156
put(301, 307, GREY)             # course previews
put(308, 308, BG, 1)            # menu background, dimmed with key 65535
put(310, 310, GREY)             # car diagram on the repair screen
put(316, 323, MASK, 1)          # repair masks, keys 152..156
for o in (324, 325, 328, 329, 406, 409):  # arrows, menu highlight part, pick-up part
    put(o, o, MARK)

gfx = s32(0) + u16(410) + b''.join(s16(o) for o in range(410)) + u16(410)
gfx += b''.join(u16(r) + u8(l) + s16(SIZE[r][0]) + s16(SIZE[r][1]) for r, l in slots)
gfx += u16(0) + u16(0)          # no frame records, no transformed sprites
gfx += u16(2) + u8(0) + u8(1) + u8(16) + s16(0) + s16(0) + s32(0xFFCC00)   # font 0: titles
gfx += u8(0) + u8(0) + u8(0) + s16(0) + s16(0) + s32(0xFFFFFF)             # font 1: body

sounds = u16(16) + s16(0) * 16 + u16(1) + u16(29) + u8(3)  # 16 sounds, one silent midi player

dat = b'\0\0\0' + u16(159) + b''.join(utf(NAMES.get(i, '/none')) for i in range(159))
dat += sounds + gfx + u16(1) + u16(0) + u8(2) + utf('en') + utf('English') + utf('de') + utf('Deutsch')
dat += s16(1) + s16(158) + s16(1)   # resource 158 (the save) lives in a record store

# Images and palettes. The car palette has 8 entries, 2 per paint part (GameCore.cornerGroups
# {start, length} bytes): {0,6} part 0, {6,6} part 1, {12,6} part 2, {18,6} spare. The paint
# screen lists parts 2, 0, 1 (texts 44, 173, 174) top to bottom, so the car's bands, top to
# bottom, show entries 4, 0, 2. Palette id -> colour as GameCore.initialize maps them.
PAL = {11: 0xE02020, 13: 0x2040E0, 12: 0xF070C0, 10: 0x20B040, 14: 0xF0E020, 16: 0xF08020,
       15: 0x8030C0}
dark = lambda c: (c >> 1) & 0x7F7F7F
light = lambda c: c | 0x606060
files = {'/p%d.bin' % i: rgb(c, c, light(c), c, dark(c), c, c, c) for i, c in PAL.items()}
files.update({'/p%d.bin' % (152 + i): rgb(c) for i, c in
              enumerate((0x00C000, 0x80C000, 0xF0E000, 0xF08000, 0xE00000))})
files.update({
    '/car.png': png(32, 32, rgb(*[0x909090, 0xC0C0C0, 0x505050, 0x909090] * 2),
                    lambda y: (4, 0, 2)[y * 3 // 32]),
    '/road.png': png(24, 24, rgb(0x707070)), '/wall.png': png(24, 24, rgb(0xA05020)),
    '/bg.png': png(240, 320, rgb(0x102040)), '/clear.png': png(12, 12, rgb(0), trns=b'\0'),
    '/mark.png': png(12, 12, rgb(0xFFD000)), '/grey.png': png(64, 32, rgb(0x505050)),
    '/mask.png': png(64, 32, rgb(0), trns=b'\0')})

# aedit file shared by the intro (128) and every animation slot (129 + slot, Sprite.animationIds):
# 4 animations, each one 1 s frame showing object 0 (the slot's object offset).
files['/anim.txt'] = b'aedit 2 2 0\n4\n' + b'a 100 1\n10 1\n0 -6 -6 0\n' * 4

# Tracks (Stage map and route). Tile index = tile type: 1 road; walls 2 (face up), 3 (face right),
# 4 (face down), 5 (face left). Derby courses (0, 4, 5, 6: resources 57-60) share a walled 20x20
# arena; cars start facing down (Ship: heading 90 when the race is type A), so the grid is one row.
def arena(c, r):
    return 4 if r == 0 else 2 if r == 19 else 3 if c == 0 else 5 if c == 19 else 1
files['/arena.bin'] = bytes(8) + bytes([20, 20, 6]) + b''.join(bytes([t] + [0] * 9) for t in range(6)) \
    + bytes(arena(c, r) for r in range(20) for c in range(20))
grid = [(9, 3), (11, 3), (7, 3), (13, 3), (5, 3), (15, 3), (3, 3), (17, 3)]   # start spots
boxes = [(1, 1), (9, 9), (10, 1), (18, 9), (10, 10), (18, 18), (1, 10), (9, 18)]  # quadrants
files['/arena_route.bin'] = struct.pack('<H', 24) + b''.join(bytes([0, x, y]) for x, y in grid) \
    + bytes([1, 8]) + b''.join(bytes(p) for p in boxes) + bytes(12) + struct.pack('<H', 0)

# Lap courses (1, 2, 3: resources 61, 62) share a 20x24 ring road, 5 tiles wide, run clockwise;
# cars start facing right and up (heading 330 when the race is type B) on the top road.
def tile(c, r):
    if r == 0 or (r == 17 and 6 <= c <= 13): return 4
    if r == 23 or (r == 6 and 6 <= c <= 13): return 2
    if c == 0 or (c == 13 and 6 <= r <= 17): return 3
    if c == 19 or (c == 6 and 6 <= r <= 17): return 5
    return 2 if 6 < c < 13 and 6 < r < 17 else 1
files['/map.bin'] = bytes(8) + bytes([20, 24, 6]) + b''.join(bytes([t, 0, 0, 0, 0, 0, 0, 0, 0, 0])
    for t in range(6)) + bytes(tile(c, r) for r in range(24) for c in range(20))
# Start spots: a car's back stands down and left of its spot, so the lower row keeps clear of the
# inner block's wall.
grid = [(12, 2), (12, 4), (10, 2), (10, 4), (8, 2), (8, 4), (6, 2), (6, 4)]
# Route: each corner has a box on the road before it, the corner square and a box after it, so
# that the next box stands ahead of a car that passed one and in its sight, clear of the inner block.
boxes = [(12, 1), (14, 5), (14, 1), (18, 5), (14, 5), (18, 7), (14, 16), (18, 18), (14, 18), (18, 22),
         (12, 18), (14, 22), (5, 18), (7, 22), (1, 18), (5, 22), (1, 16), (5, 18), (1, 5), (5, 7),
         (1, 1), (5, 5), (5, 1), (7, 5)]
files['/route.bin'] = struct.pack('<H', 24) + b''.join(bytes([0, x, y]) for x, y in grid) \
    + bytes([1, len(boxes)]) + b''.join(bytes(p) for p in boxes) + bytes(12) + struct.pack('<H', 0)

# String table: what each text id is for (new English texts).
PART = {95: 'front', 96: 'rear', 97: 'engine', 98: 'wheels', 99: 'gearbox', 100: 'left side',
        101: 'right side', 102: 'roof'}
ITEM = {54: 'Bull bar', 56: 'Armour', 58: 'Grip tyres', 60: 'Power steering', 62: 'Suspension',
        63: 'Roll cage', 64: 'Spoiler', 65: 'Turbo', 66: 'Heavy frame', 67: 'Stopwatch'}
T = {2: 'Race', 3: 'Options', 4: 'Options', 5: 'Help', 6: 'Quit game?', 7: 'Exit', 8: 'Derby',
     9: 'Lap race', 10: 'Career', 11: 'Standings', 12: 'Sound FX', 13: 'Music', 15: 'On',
     16: 'Off', 17: 'About', 18: 'Racing', 19: 'Select', 21: 'Back',
     22: 'Up speeds up, down brakes, left and right steer (or keys 2, 8, 4, 6). Back pauses.',
     23: 'Version %0\n%1', 24: 'Thanks for playing!',
     25: 'Derby: be the last car running. Lap race: finish 3 laps first. Pick-ups give bonuses.',
     26: 'Win cash in career races and spend it in the garage on parts for your car.',
     27: 'Damage stays between career races. Spend repair points to fix each part.',
     28: 'Yes', 29: 'No', 31: 'Paint', 33: 'Quick race', 34: 'Start race', 35: 'Track',
     36: 'Cars', 37: 'Garage', 38: 'Done', 41: 'Cash', 42: 'Basic', 43: 'Pro', 44: 'Roof',
     45: 'Orange', 46: 'Purple', 47: 'Yellow', 48: 'Red', 49: 'Green', 50: 'Blue', 51: 'Pink',
     52: 'Special', 53: 'Main menu', 68: 'You', 69: 'Rex', 70: 'Duke', 71: 'Max', 72: 'Ace',
     73: 'Bull', 74: 'Sly', 75: 'Zed', 76: '%0\nRace %1 of %2', 77: '%0\nFinal race', 78: 'Buy',
     93: 'Pay', 94: 'Not enough cash.', 103: 'You have', 104: 'points',
     105: 'Press Select to repair.', 106: 'Repair cost:', 107: 'Repair', 109: 'Colour',
     110: 'Please wait...', 140: 'No damage.', 141: 'Wrecked! Needs a full repair.',
     143: 'Race results', 144: 'Championship', 145: 'Rookie Cup', 146: 'Amateur Cup',
     147: 'Club Cup', 148: 'Pro Cup', 149: 'Master Cup', 150: 'Elite Cup', 151: 'Grand Cup',
     152: 'Overall', 153: 'Quick race: derby', 154: 'Quick race: laps',
     155: 'Career complete!', 156: 'pts', 157: 'Ring Road', 158: 'Dockside', 159: 'Canyon',
     160: 'Scrapyard', 161: 'Arena', 162: 'Quarry', 163: 'Car Park', 164: 'Prize money',
     165: 'Well driven!', 166: 'Press 5 to go on.', 167: 'Owned', 168: 'Price',
     169: 'Engine stalled!', 170: 'Press 5 to restart.', 171: 'Wrong way!', 172: 'Reset game',
     173: 'Body', 174: 'Trim', 176: 'Resume', 177: 'Quit race?',
     178: 'Progress will be lost.', 179: 'Quit game?', 180: 'Next', 181: 'More Games',
     182: 'Out of my way!', 183: 'Eat my dust!', 184: 'Too slow!', 185: 'Watch it!',
     186: 'Move over!', 187: 'Coming through!', 188: "You're scrap!", 189: 'Bonus!',
     190: 'Power ram!', 191: 'Turbo!', 192: 'Shield!', 193: 'Take that!', 194: 'Gotcha!',
     195: 'Bye bye!', 196: 'Too easy!', 197: 'Boom!', 198: 'Scrap it!',
     207: 'Enable sound?', 208: 'Set it in Options.', 209: 'Paint shop',
     210: 'Repair shop', 211: 'Garage', 212: 'Not raced yet', 215: 'Reset game',
     216: 'All progress will be lost. Are you sure?',
     217: 'Congratulations! You have won the career.', 222: 'Repair',
     238: 'You already own this.', 239: 'Paused', 240: 'Repair', 246: 'Pos ', 247: 'Lap ',
     248: 'Tip: repair your car between career races.',
     249: 'Progress cannot be saved on this phone: no room to store it.',
     250: 'Tip: drive over pick-ups for short bonuses.', 251: 'Press 5 to continue',
     252: 'You lose!', 253: 'You win!', 254: 'GO!', 278: 'Left: ', 279: 'Demo',
     280: 'Demo limits', 281: 'Buy full game', 282: 'race', 283: ' seconds',
     284: 'The demo has expired.', 285: 'The demo has ended. Buy the full game to play on.',
     286: 'Buy'}
T.update({i: str(i - 266) for i in range(267, 274)})   # career grid columns
T.update({i: s.capitalize() for i, s in PART.items()})
T.update(ITEM)
for k, n in enumerate((54, 56, 56, 58, 58, 60, 60, 62, 62, 63, 64, 65, 66, 67)):  # shop items
    T[(80, 81, 86, 82, 87, 83, 88, 79, 84, 85, 90, 91, 92, 89)[k]] = 'Upgrade: %s%s.' % (
        'pro ' if k in (2, 4, 6, 8) else '', ITEM[n].lower())
for i, p in enumerate((95, 100, 101, 102, 97, 98, 99, 96)):   # repair texts, part i, levels 1-3
    for k, how in enumerate(('Light', 'Heavy', 'Severe')):
        T[116 + 3 * i + k] = '%s damage to the %s.' % (how, PART[p])
texts = [T.get(i, '') for i in range(287)]
strings = utf(''.join(texts)) + utf(''.join(map(chr, map(len, texts))))

os.makedirs(OUT, exist_ok=True)
write('/resources.dat', dat)
write('/strings.bin', strings)
# Second locale (GameCore opens /strings_de.bin first for it): the English texts, marked.
write('/strings_de.bin', utf(''.join('[de] ' + t if t else t for t in texts))
      + utf(''.join(chr(len('[de] ' + t) if t else 0) for t in texts)))
for name, data in files.items():
    write(name, data)
