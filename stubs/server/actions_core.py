# Stand-in for the app's backend server: login, device registration, passwords, server time.
from frame import action, ok, err, DB, now


def find_user(user_id):
    for u in DB['users']:
        if u['user_id'] == user_id:
            return u
    return None


def version_tuple(text):
    parts = []
    for p in (text or '').strip().split('.'):
        parts.append(int(p) if p.isdigit() else 0)
    return tuple(parts) or (0,)


@action('LOGIN_EMPLOYEE')
def login_employee(req):
    if version_tuple(req.app_version) < version_tuple(DB['min_app_version']):
        return err('INVALID_APP_VERSION')
    user = find_user(req.f.get('user_id', ''))
    if user is None or user['password'] != req.f.get('password', ''):
        return err('INVALID_CREDENTIALS')
    return ok({'first_name': user['first_name'], 'last_name': user['last_name'], 'emp_id': user['emp_id'],
               'designation': user['designation'],
               'app_access': [{'action': a['action'], 'status': a['status']} for a in user['app_access']]})


@action('REGISTER_DEVICE')
def register_device(req):
    imei = req.f.get('imei', '')
    if not imei:
        return err('MISSING_INPUT')
    devices = DB['devices']
    if imei not in devices:
        devices[imei] = 'T%d' % (len(devices) + 1)
    return ok({'key_value': devices[imei]})


@action('FORGOT_PASSWORD')
def forgot_password(req):
    user = find_user(req.f.get('user_id', '').strip())
    if user is None:
        return err('INVALID_USERID')
    DB.setdefault('mails', []).append({'to': user.get('email', ''), 'user_id': user['user_id'],
                                       'subject': 'Password reminder', 'sent_at': now().strftime('%Y-%m-%d %H:%M:%S')})
    return ok()


@action('CHANGE_PASSWORD')
def change_password(req):
    user = find_user(req.f.get('user_id', ''))
    if user is None:
        return err('INVALID_USERID')
    if user['password'] != req.f.get('old_password', ''):
        return err('INVALID_PASSWORD')
    user['password'] = req.f.get('new_password', '')
    return ok()


@action('GET_SERVER_TIME')
def get_server_time(req):
    return ok({'time': now().strftime('%Y-%m-%d %H:%M:%S')})
