#!/usr/bin/env python3
"""A stand-in for the radon monitor hardware, which this machine lacks; not part of the program.

Opens a pseudo-terminal, links its slave at PATH and answers there, as a monitor of the given
type, the line protocol of the design notes: 9600 8N1, one command line ending CR LF, answer lines
ending CR LF, the last one OK or ERR,<why>. The hourly rows are made up from a formula; the
sessions, clock, tamper flag and display flags are held in memory and changed by the commands.
Each command received is printed on stdout.
"""
import argparse, datetime, math, os, pty, signal, sys, termios, tty

p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
p.add_argument("path", help="where to link the pseudo-terminal, e.g. /tmp/radon-monitor")
p.add_argument("type", choices=["RECON", "TM", "MTM", "MTM2", "CWLM"])
p.add_argument("--serial", default="1234")
p.add_argument("--firmware", help="default: RECON 1.16, TM 1.00, MTM 2.00, MTM2 4.08, CWLM 1.00")
p.add_argument("--caldate", default="3/15/2025", help="M/d/yyyy, or 'none' for an uncalibrated RECON")
p.add_argument("--cf1", type=int, default=5250, help="chamber 1 CF x1000 (RECON)")
p.add_argument("--cf2", type=int, default=5310, help="chamber 2 CF x1000 (RECON)")
p.add_argument("--sessions", type=int, default=3, help="stored sessions (TM and MTM: always one data set)")
p.add_argument("--hours", type=int, default=48, help="hourly samples a session")
a = p.parse_args()
fw = a.firmware or {"RECON": "1.16", "TM": "1.00", "MTM": "2.00", "MTM2": "4.08", "CWLM": "1.00"}[a.type]
tm = a.type != "RECON"

# The device's state: its clock offset, sessions as [start, hours], tamper flag, display flags
offset = datetime.timedelta(0)
clock = lambda: datetime.datetime.now() + offset
now = clock().replace(minute=0, second=0, microsecond=0)
count = 1 if a.type in ("TM", "MTM") else a.sessions
sessions = [[now - datetime.timedelta(hours=(count - i) * (a.hours + 24)), a.hours] for i in range(count)]
tamper, units, readings = 1, "US", 1


def rows(n):
    """The rows of session n (1-based): H at the start, one S an hour, Z at the end."""
    if not 1 <= n <= len(sessions):
        raise ValueError("no session %d" % n)
    start, hours = sessions[n - 1]
    out = []
    for k in range(hours + 2):
        kind = "H" if k == 0 else "Z" if k == hours + 1 else "S"
        t = start + datetime.timedelta(hours=min(k, hours))
        radon = 2.5 + 1.5 * math.sin(k / 4.0)  # pCi/L
        if kind != "S":
            c1 = c2 = 0
        elif tm:
            c1, c2 = round(radon * 37), 0  # Bq/m3
        else:
            c1, c2 = round(radon * a.cf1 / 1000), round(radon * 1.05 * a.cf2 / 1000)
        cfs = (a.cf1, a.cf2) if kind == "H" and not tm else (0, 0)
        tam = tamper if kind == "S" and n == len(sessions) and not tm else 0
        out.append(",".join(str(f) for f in [k + 1, n, kind, t.strftime("%m"), t.strftime("%d"), t.strftime("%y"),
                   t.strftime("%H"), t.strftime("%M"), c1, c2, "%.1f" % (1013.2 + 3 * math.sin(k / 10.0)),
                   "%.1f" % (21 + 2 * math.sin(k / 6.0)), round(45 + 5 * math.cos(k / 5.0)), 0, tam, cfs[0], cfs[1]]))
    return out


def answer(line):
    global offset, sessions, tamper, units, readings
    f = line.split(",")
    cmd = f[0]
    if cmd == "ID":
        return ["ID,%s,%s,%s" % (a.type, a.serial, fw)]
    if a.type == "CWLM":
        raise ValueError("unsupported")
    if cmd == "INFO":
        if tm:
            n = sessions[0][1] if a.type != "MTM2" else len(sessions)
            return ["INFO,%d,,," % n]
        cal = "255/255/255" if a.caldate == "none" else a.caldate
        return ["INFO,%d,%s,%d,%d" % (len(sessions), cal, a.cf1, a.cf2)]
    if cmd == "LIST":
        return ["SESSION,%d,%s,%d" % (i + 1, s[0].strftime("%m,%d,%y,%H,%M"), s[1]) for i, s in enumerate(sessions)]
    if cmd == "READ":
        return rows(int(f[1]))
    if cmd == "DUMP":
        return [r for n in range(1, len(sessions) + 1) for r in rows(n)]
    if cmd == "ERASE":
        rows(int(f[1]))
        del sessions[int(f[1]) - 1]
    elif cmd == "CM":
        sessions = []
    elif cmd == "TIME":
        m, d, y, hh, mm, ss = (int(x) for x in f[1:7])
        offset = datetime.datetime(2000 + y, m, d, hh, mm, ss) - datetime.datetime.now()
        print("clock set to", clock().strftime("%Y-%m-%d %H:%M:%S"), flush=True)
    elif cmd == "WX" and not tm:
        if float(fw) < 1.16:
            raise ValueError("firmware")
        tamper = 0
    elif cmd == "FLAGS" and not tm:
        if len(f) == 3:
            units, readings = f[1], int(f[2])
        return ["FLAGS,%s,%d" % (units, readings)]
    elif cmd == "RESET" and tm:
        sessions = [[clock().replace(second=0, microsecond=0), 0]]
    else:
        raise ValueError("unknown command")
    return []


master, slave = pty.openpty()
tty.setraw(slave)
attrs = termios.tcgetattr(slave)
attrs[4] = attrs[5] = termios.B9600
termios.tcsetattr(slave, termios.TCSANOW, attrs)
if os.path.lexists(a.path):
    os.remove(a.path)
os.symlink(os.ttyname(slave), a.path)
print("%s %s at %s (%s)" % (a.type, a.serial, a.path, os.ttyname(slave)), flush=True)
signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
buf = b""
try:
    # The slave stays open here too, so the program may open and close the port many times
    while True:
        buf += os.read(master, 1024)
        while b"\n" in buf:
            raw, buf = buf.split(b"\n", 1)
            line = raw.decode("ascii", "replace").strip()
            if not line:
                continue
            print(">", line, flush=True)
            try:
                out = answer(line) + ["OK"]
            except (ValueError, IndexError) as e:
                out = ["ERR,%s" % e]
            os.write(master, "".join(l + "\r\n" for l in out).encode())
except KeyboardInterrupt:
    pass
finally:
    os.remove(a.path)
