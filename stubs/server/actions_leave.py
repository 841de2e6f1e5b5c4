# Stand-in for the app's backend server: leave tracker (site staff, leave types, balances, leave requests).
import datetime

from frame import action, ok, err, DB, now

COUNTED = ('APR', 'PA')          # leaves that use up the balance; RJT and CAN do not
USED_KEY = {'PAID': 'paid_used', 'SICK': 'sick_used'}


def site_staff(site_seq):
    return [e for e in DB['employees'] if e['school_seq'] == site_seq]


def find_person(emp_id):
    for p in DB['employees'] + DB['users']:
        if p['emp_id'] == emp_id:
            return p
    return None


def day(text):
    return datetime.datetime.strptime(text, '%Y-%m-%d').date()


def leave_to(leave):
    return leave['leave_to'] if leave['leave_to'] not in ('', '-', '0000-00-00') else leave['leave_from']


def leave_days(leave):
    """Calendar days from..to inclusive, each half-day end counting one half."""
    start, end = day(leave['leave_from']), day(leave_to(leave))
    if start == end:
        return 0.5 if 'Half Day' in (leave['leave_from_half'], leave['leave_to_half']) else 1.0
    days = (end - start).days + 1.0
    return days - 0.5 * [leave['leave_from_half'], leave['leave_to_half']].count('Half Day')


def number(value):
    return str(int(value)) if value == int(value) else str(value)


def param_site(req):
    return req.f.get('site_seq', '')


@action('GET_SITE_STAFF')
def get_site_staff(req):
    if not param_site(req):
        return err('MISSING_INPUT')
    return ok([{'first_name': e['first_name'], 'last_name': e['last_name'], 'employee_id': e['emp_id'],
                'employee_id_org': e['employee_id_org']} for e in site_staff(param_site(req))])


@action('GET_EMP_LEAVE_STATUS')
def get_emp_leave_status(req):
    if not param_site(req):
        return err('MISSING_INPUT')
    data = []
    for e in site_staff(param_site(req)):
        quota = DB['leave_entitlements'].get(e['emp_id'])
        if quota is None:
            continue
        used = {'paid_used': 0.0, 'sick_used': 0.0}
        for leave in DB['leaves']:
            if leave['employee_id'] == e['emp_id'] and leave['approval_status'] in COUNTED \
                    and leave['leave_type'] in USED_KEY:
                used[USED_KEY[leave['leave_type']]] += leave_days(leave)
        data.append({'emp_id': e['emp_id'], 'tot_paid': quota['tot_paid'], 'tot_sick': quota['tot_sick'],
                     'paid_used': number(used['paid_used']), 'sick_used': number(used['sick_used'])})
    return ok(data)


@action('GET_LEAVE_TYPES')
def get_leave_types(req):
    return ok([dict(t) for t in DB['leave_types']])


@action('SAVE_LEAVE_REQUEST')
def save_leave_request(req):
    f = req.f
    types = [t['type'] for t in DB['leave_types']]
    if find_person(f.get('emp_id', '')) is None or f.get('leave_type') not in types or not f.get('leave_from'):
        return err('MISSING_INPUT')
    leave = {'leave_id': str(7001 + len(DB['leaves'])), 'employee_id': f['emp_id'], 'leave_type': f['leave_type'],
             'leave_from': f['leave_from'], 'leave_from_half': f.get('leave_from_half', 'Full Day'),
             'leave_to': f.get('leave_to', '-'), 'leave_to_half': f.get('leave_to_half', 'Full Day'),
             'approval_status': 'PA', 'apply_on': now().strftime('%Y-%m-%d %H:%M:%S'),
             'reason': f.get('reason', ''), 'contact_num': f.get('contact_num', ''),
             'vacation_addr': f.get('address', ''), 'cc_list': f.get('cc_list', '-'), 'approver_emp_id': ''}
    try:
        start, end = day(leave['leave_from']), day(leave_to(leave))
    except ValueError:
        return err('MISSING_INPUT')
    if end < start:
        return err('MISSING_INPUT')
    for old in DB['leaves']:
        if old['employee_id'] == leave['employee_id'] and old['approval_status'] in COUNTED \
                and day(old['leave_from']) <= end and start <= day(leave_to(old)):
            return err('OVERLAPPING_LEAVE')
    DB['leaves'].append(leave)
    return ok()


@action('GET_EMP_LEAVE_APPLIED')
def get_emp_leave_applied(req):
    if not param_site(req):
        return err('MISSING_INPUT')
    staff = dict((e['emp_id'], e) for e in site_staff(param_site(req)))
    data = []
    for leave in sorted(DB['leaves'], key=lambda l: l['apply_on'], reverse=True):
        e = staff.get(leave['employee_id'])
        if e is None:
            continue
        approver = find_person(leave['approver_emp_id']) or {'first_name': '', 'last_name': ''}
        data.append({'employee_id': leave['employee_id'], 'leave_type': leave['leave_type'],
                     'leave_from': leave['leave_from'], 'leave_from_half': leave['leave_from_half'],
                     'leave_to': leave['leave_to'], 'leave_to_half': leave['leave_to_half'],
                     'approval_status': leave['approval_status'], 'apply_on': leave['apply_on'],
                     'reason': leave['reason'], 'contact_num': leave['contact_num'],
                     'vacation_addr': leave['vacation_addr'], 'first_name': e['first_name'],
                     'last_name': e['last_name'], 'designation': e['designation'],
                     'appr_first_name': approver['first_name'], 'appr_last_name': approver['last_name']})
    if not data:
        return err('NO_DATA_FOUND')
    return ok(data)
