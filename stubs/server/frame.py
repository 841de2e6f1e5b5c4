# Stand-in for the app's backend server: the shared frame (action registry and helpers) used by actions_*.py.
"""
Handlers:   from frame import action, ok, err, DB, now, store_file

    @action('CODE1', 'CODE2')
    def handler(req):
        req.f      dict of form fields (str -> str; '_action_code' included)
        req.files  dict field -> (filename, bytes, mimetype)
        req.path   'service' or 'driver_reg'
        req.user   the DB['users'] record whose user_id/password came in X-User-Id/X-Password, else None
        req.app_version  header X-App-Version ('' when absent)
        return ok(data) or err('CODE', data=None)

DB is the live data (loaded from data.json beside this file; POST /control/reset restores it in place,
so keep the imported name, never rebind it). now() is the server's datetime (POST /control/clock fixes it).
store_file(filename, bytes) stores an upload and returns the absolute http URL that serves it.
file_url(name) is the URL of a seed file stubs/server/files/<name> (for seeded records' images).
"""
import copy
import datetime
import itertools
import json
import os
import re
import threading

HERE = os.path.dirname(os.path.abspath(__file__))
SEED = os.path.join(HERE, 'data.json')
SEED_FILES = os.path.join(HERE, 'files')

ACTIONS = {}          # action code -> handler
DB = {}               # live data
LOCK = threading.RLock()   # the server runs one handler at a time under this lock

_clock = {'fixed': None}
_files = {'dir': None, 'base': None}
_counter = itertools.count(1)


def action(*codes):
    """Registers the decorated function for each code; a code registered twice raises at start-up."""
    def register(fn):
        for code in codes:
            if code in ACTIONS:
                old = ACTIONS[code]
                raise RuntimeError('action %s registered twice: %s.%s and %s.%s'
                                   % (code, old.__module__, old.__name__, fn.__module__, fn.__name__))
            ACTIONS[code] = fn
        return fn
    return register


def ok(data=None):
    return {'ERROR_CODE': 'SUCCESS', 'data': data}


def err(code, data=None):
    reply = {'ERROR_CODE': code}
    if data is not None:
        reply['data'] = data
    return reply


def now():
    """Server datetime: the fixed clock when one is set, else the real local time."""
    fixed = _clock['fixed']
    return fixed if fixed is not None else datetime.datetime.now().replace(microsecond=0)


def today():
    """The server's date, yyyy-MM-dd."""
    return now().strftime('%Y-%m-%d')


def find(rows, **match):
    """The first record of rows whose fields equal match, or None."""
    return next((r for r in rows if all(r.get(k) == v for k, v in match.items())), None)


def set_clock(text):
    """text 'yyyy-MM-dd HH:mm:ss' fixes the clock; empty/None returns to the real clock."""
    if not text:
        _clock['fixed'] = None
    else:
        _clock['fixed'] = datetime.datetime.strptime(text.strip(), '%Y-%m-%d %H:%M:%S')


def reset():
    """Reloads the seed into DB (in place) and clears the clock."""
    with open(SEED, encoding='utf-8') as fh:
        seed = json.load(fh)
    with LOCK:
        DB.clear()
        DB.update(copy.deepcopy(seed))
        _clock['fixed'] = None


def configure_files(directory, base_url):
    _files['dir'] = directory
    _files['base'] = base_url.rstrip('/')


def store_file(filename, data):
    """Stores bytes under a unique name and returns the URL that serves them (GET /files/<name>)."""
    safe = re.sub(r'[^A-Za-z0-9._-]', '_', os.path.basename(filename or 'file')) or 'file'
    name = '%d_%s' % (next(_counter), safe)
    with open(os.path.join(_files['dir'], name), 'wb') as fh:
        fh.write(data or b'')
    return '%s/files/%s' % (_files['base'], name)


def file_url(name):
    """URL of the seed file stubs/server/files/<name>."""
    return '%s/files/%s' % (_files['base'], name)


def file_path(name):
    """Absolute path of a stored upload or seed file name (as in its URL), or None."""
    if not _files['dir'] or '/' in name or name.startswith('.'):
        return None
    for folder in (_files['dir'], SEED_FILES):
        path = os.path.join(folder, name)
        if os.path.isfile(path):
            return path
    return None


class Request(object):
    def __init__(self, path, fields, files, headers):
        self.path = path
        self.f = fields
        self.files = files
        self.headers = headers
        self.app_version = headers.get('X-App-Version', '') or ''
        uid, pwd = headers.get('X-User-Id'), headers.get('X-Password')
        self.user = None
        if uid is not None:
            for u in DB.get('users', []):
                if u.get('user_id') == uid and u.get('password') == pwd:
                    self.user = u
                    break


def dispatch(req):
    fn = ACTIONS.get(req.f.get('_action_code', ''))
    if fn is None:
        return err('INVALID_ACTION')
    with LOCK:
        return fn(req)
