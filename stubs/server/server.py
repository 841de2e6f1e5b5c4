# Stand-in for the app's backend server: HTTP frame. Usage: python3 server.py PORT  (exits when stdin closes or on SIGTERM)
"""
POST /service, /driver_reg   form-urlencoded or multipart; dispatched on field _action_code (see frame.py)
POST /control/reset          reload data.json, clear the clock
POST /control/clock          field time=yyyy-MM-dd HH:mm:ss fixes the clock; empty = real clock
POST /control/set            fields key, value (JSON): DB[key] = value until the next reset (for error-path tests)
GET  /files/<name>           a stored upload (URL from frame.store_file)
Every actions_*.py beside this file is imported at start-up. Run by hand: sleep infinity | python3 server.py 8089
"""
import email.parser
import email.policy
import glob
import importlib
import json
import mimetypes
import os
import shutil
import signal
import sys
import tempfile
import threading
import traceback
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import frame  # noqa: E402


def parse_body(content_type, body):
    """Returns (fields, files) of a form-urlencoded or multipart body."""
    fields, files = {}, {}
    if content_type.lower().startswith('multipart/'):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + content_type.encode('latin-1') + b'\r\nMIME-Version: 1.0\r\n\r\n' + body)
        for part in msg.iter_parts():
            name = part.get_param('name', header='content-disposition')
            if name is None:
                continue
            payload = part.get_payload(decode=True) or b''
            filename = part.get_filename()
            if filename is not None:
                files[name] = (filename, payload, part.get_content_type())
            else:
                fields[name] = payload.decode(part.get_content_charset() or 'utf-8')
    else:
        for key, values in urllib.parse.parse_qs(body.decode('utf-8'), keep_blank_values=True).items():
            fields[key] = values[-1]
    return fields, files


class Handler(BaseHTTPRequestHandler):
    server_version = 'NorritiaStandIn/1.0'

    def log_message(self, fmt, *args):
        log = os.environ.get('NORRITIA_SERVER_LOG')
        if log:
            with open(log, 'a') as fh:
                fh.write('%s %s\n' % (self.log_date_time_string(), fmt % args))

    def send(self, status, body, ctype='application/json; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, obj, status=200):
        self.send(status, json.dumps(obj).encode('utf-8'))

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        if path.startswith('/files/'):
            local = frame.file_path(urllib.parse.unquote(path[len('/files/'):]))
            if local:
                with open(local, 'rb') as fh:
                    data = fh.read()
                self.send(200, data, mimetypes.guess_type(local)[0] or 'application/octet-stream')
                return
        self.send(404, b'not found', 'text/plain')

    def do_POST(self):
        path = urllib.parse.urlparse(self.path).path
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            fields, files = parse_body(self.headers.get('Content-Type', ''), body)
            if path in ('/service', '/driver_reg'):
                req = frame.Request(path[1:], fields, files, self.headers)
                self.reply(frame.dispatch(req))
            elif path == '/control/reset':
                frame.reset()
                self.reply(frame.ok())
            elif path == '/control/set':
                with frame.LOCK:
                    frame.DB[fields['key']] = json.loads(fields['value'])
                self.reply(frame.ok())
            elif path == '/control/clock':
                frame.set_clock(fields.get('time', ''))
                self.reply(frame.ok({'time': frame.now().strftime('%Y-%m-%d %H:%M:%S')}))
            else:
                self.send(404, b'not found', 'text/plain')
        except Exception:
            traceback.print_exc()
            sys.stderr.flush()
            self.reply(frame.err('SERVER_ERROR'), 500)


def main():
    port = int(sys.argv[1])
    for path in sorted(glob.glob(os.path.join(HERE, 'actions_*.py'))):
        importlib.import_module(os.path.basename(path)[:-3])
    frame.reset()
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    port = server.server_address[1]
    files_dir = tempfile.mkdtemp(prefix='norritia-files-')
    frame.configure_files(files_dir, 'http://127.0.0.1:%d' % port)

    def stop(*_):
        threading.Thread(target=server.shutdown, daemon=True).start()

    def watch_stdin():
        try:
            while sys.stdin.buffer.read(4096):
                pass
        except Exception:
            pass
        stop()

    signal.signal(signal.SIGTERM, stop)
    threading.Thread(target=watch_stdin, daemon=True).start()
    print('listening on %d' % port, flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()
        shutil.rmtree(files_dir, ignore_errors=True)


if __name__ == '__main__':
    main()
